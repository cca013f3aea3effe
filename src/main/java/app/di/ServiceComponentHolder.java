/*
 * Declares the service-scoped Hilt component, used to supply services' dependencies.
 */
package app.di;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.internal.GeneratedComponent;

@ServiceScoped
public abstract class ServiceComponentHolder
        implements ServiceComponent, GeneratedComponent {
}
