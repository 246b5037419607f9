/*
 * Replaces DefaultItemAnimator's add animation with a scale from zero to full size over the add
 * duration; remove, move and change keep the default behaviour. Start and finish are reported from
 * the animator listener. endAnimation cancels the view animation first, which runs onAnimationEnd
 * and so reports the add as finished.
 */
package com.melnolia.powerbooster.Widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item animator whose added rows grow from nothing to full size.
 */
public class ScaleInItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener stops it from firing again for a recycled view,
                        // and the scale reset covers an animation that was cancelled midway.
                        view.animate().setListener(null);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // The animation has already started here, so RecyclerView need not call
        // runPendingAnimations for it.
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        super.endAnimation(holder);
    }
}
