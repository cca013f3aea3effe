package app.di

import androidx.lifecycle.ViewModel

/** The DI graph's view model without dependencies (its key "m3.a"); no screen reads it. */
class SimpleViewModel : ViewModel()
