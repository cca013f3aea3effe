package n5

// This exception is thrown when accessing a module after it's invalidated
class InvalidModuleException(message: String) : IllegalStateException(message)
