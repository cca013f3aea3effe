package app.di

import androidx.lifecycle.ViewModel

/** The DI graph's view model without dependencies; no screen reads it. */
class SimpleViewModel : ViewModel()
