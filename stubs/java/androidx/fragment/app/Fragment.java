// Stand-in for androidx.fragment (its aar, with androidx.core, clashes with the support libraries' resources here): the type alone, which Glide 4.12's with(...) overloads name; nothing of the app uses it.
package androidx.fragment.app;

public class Fragment {
}
