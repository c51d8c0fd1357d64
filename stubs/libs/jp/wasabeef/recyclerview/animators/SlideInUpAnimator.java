// Stand-in for recyclerview-animators' SlideInUpAnimator: the served versions lack the Interpolator
// constructor or need AndroidX. Added rows slide up into place.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

public class SlideInUpAnimator extends DefaultItemAnimator {

    private final Interpolator interpolator;

    public SlideInUpAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean pending = super.animateAdd(holder);
        View view = holder.itemView;
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).setInterpolator(interpolator).setDuration(getAddDuration()).start();
        return pending;
    }
}
