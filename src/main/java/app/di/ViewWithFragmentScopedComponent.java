/*
 * Declares the view-scoped Hilt component for views attached to a fragment rather than directly to
 * an activity.
 */
package app.di;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.internal.GeneratedComponent;

@ViewScoped
public abstract class ViewWithFragmentScopedComponent
        implements ViewWithFragmentComponent, GeneratedComponent {
}
