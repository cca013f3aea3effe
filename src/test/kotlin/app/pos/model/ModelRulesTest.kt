/*
 * Checks the model helpers: currency formatting, employee initials and role labels, the session
 * lifetime, and the average-sale text of a shift summary.
 */
package app.pos.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import util.MoneyFormatter

class ModelRulesTest {
    @Test
    fun moneyIsMexicanPesos() {
        assertEquals("$8.50", formatCurrency(8.5))
        assertEquals("$1,234.00", MoneyFormatter.format(1234.0))
    }

    @Test
    fun employeeLabels() {
        val ana = EmployeeProfile("e1", "ana  maría lópez", "gerente", true, null)
        // The result is AM: the doubled space adds no empty word, and only two initials are kept.
        assertEquals("AM", ana.employeeInitials())
        assertEquals("Gerente", ana.roleLabel())
        assertEquals("Cajero", ana.copy(role = "otro").roleLabel())
        assertEquals("??", ana.copy(name = " ").employeeInitials())
    }

    @Test
    fun sessionExpiresAfterEightHours() {
        val profile = EmployeeProfile("e1", "Ana", "cajero", false, null)
        val now = System.currentTimeMillis()
        // One minute before SESSION_DURATION_MS runs out the session is still valid; one
        // millisecond past it, the session has expired.
        assertFalse(ActiveSession(profile, now - SESSION_DURATION_MS + 60_000).isExpired())
        assertTrue(ActiveSession(profile, now - SESSION_DURATION_MS - 1).isExpired())
    }

    @Test
    fun shiftSummaryTotals() {
        val summary = ShiftSummary("Ana", "08:00", "16:00", 4, 100.0, 100.0, 50.0, 50.0, 0.0, 0.0,
            500.0, 600.0, 600.0, 0.0, emptyList())
        assertEquals(300.0, summary.totalSales, 0.0)
        // The six amounts after the count add up to 300, and 300 / 4 = 75. With zero sales the
        // text is $0.00.
        assertEquals("$75.00", summary.averageSaleText)
        assertEquals("$0.00", summary.copy(saleCount = 0).averageSaleText)
    }
}
