// Stand-in for wasabeef's recyclerview-animators, served only for AndroidX: the support library's
// DefaultItemAnimator under the name its caller gives to RecyclerView.setItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class SlideInUpAnimator extends DefaultItemAnimator {
}
