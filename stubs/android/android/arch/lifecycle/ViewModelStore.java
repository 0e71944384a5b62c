// Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (not served), as far as support 28 uses it here:
// activities and fragments make and clear their store; nothing here puts a ViewModel in it.
package android.arch.lifecycle;

public class ViewModelStore {

    /**
     * This does nothing, unlike the library, which clears each stored ViewModel.
     */
    public final void clear() {
    }
}
