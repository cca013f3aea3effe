/*
 * Declares the view-scoped Hilt component for views that belong directly to an activity.
 */
package app.di;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@ViewScoped
public abstract class ViewComponentHolder
        implements ViewComponent, GeneratedComponent {
}
