// Stand-in for android.arch.lifecycle:viewmodel 1.1.1 (not served), as far as support 28 uses it here.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
