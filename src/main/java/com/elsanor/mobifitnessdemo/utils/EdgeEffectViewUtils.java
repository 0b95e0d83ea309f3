/*
 * Chooses how to tint a view's over-scroll glow from its type and the running API level. A
 * RecyclerView gets a factory that builds tinted EdgeEffects, and a NestedScrollView gets tinted
 * EdgeEffects written into its private glow fields by reflection. From Q on, AbsListView and
 * ScrollView use their public setter; below Q they take the same reflective route. A view of any
 * other type is left unchanged.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

/**
 * Tints the over-scroll glow of list, grid, scroll and recycler views. Glow colours exist from
 * Lollipop on; on older systems the default glow stays.
 */
public class EdgeEffectViewUtils {

    public static void setEdgeGlowColor(View view, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @NonNull
                @Override
                protected EdgeEffect createEdgeEffect(@NonNull RecyclerView recyclerView, int direction) {
                    EdgeEffect edgeEffect = new EdgeEffect(recyclerView.getContext());
                    edgeEffect.setColor(color);
                    return edgeEffect;
                }
            });
        } else if (view instanceof NestedScrollView) {
            // Checked before the Q branch because NestedScrollView is neither an AbsListView nor a
            // ScrollView, so the platform setter never reaches it.
            setEdgeEffectFields(NestedScrollView.class, view, color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setEdgeEffectColorQ(view, color);
        } else if (view instanceof AbsListView) {
            setEdgeEffectFields(AbsListView.class, view, color);
        } else if (view instanceof ScrollView) {
            setEdgeEffectFields(ScrollView.class, view, color);
        }
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static void setEdgeEffectColorQ(View view, int color) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).setEdgeEffectColor(color);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).setEdgeEffectColor(color);
        }
    }

    /**
     * Puts tinted EdgeEffects into the view's private mEdgeGlowTop/mEdgeGlowBottom fields; a view
     * without such fields keeps its glow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setEdgeEffectFields(Class<?> viewClass, View view, int color) {
        for (String name : new String[]{"mEdgeGlowTop", "mEdgeGlowBottom"}) {
            try {
                // getDeclaredField looks only in the class given, not its superclasses, so the
                // caller passes the declaring class rather than view.getClass(); a subclass
                // instance still accepts the set.
                Field field = viewClass.getDeclaredField(name);
                field.setAccessible(true);
                EdgeEffect edgeEffect = new EdgeEffect(view.getContext());
                edgeEffect.setColor(color);
                field.set(view, edgeEffect);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A missing or inaccessible field is only logged, and the loop still tries the
                // other field.
                LogHelper.printStackTrace(e);
            }
        }
    }
}
