/*
 * Records analytics events for single and long taps by finding which views under a root view
 * contain the tap point. Each gesture callback reads the root through a weak reference and, if the
 * root is still alive, passes the event to TrackTouchEvent. That method builds a slash-separated
 * route of translated view names by descending into every child whose window rectangle holds the
 * point, then reports only the last segment to eTracker. The hit test reuses one static coordinate
 * array and one static Rect across all instances and calls.
 */
package com.im.stealthtalk.analitics;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.im.stealthtalk.eApplicationTranslator;
import com.listat.stealthtalk.translator.eTranslator;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class eGestureTrackerListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Scratch buffers that each hit test fills instead of allocating new ones per view; every
     * instance shares them.
     */
    private static final int[] COORDS = new int[2];
    private static final Rect BOUNDS = new Rect();
    private static final eTranslator TRANSLATOR = new eApplicationTranslator();

    /**
     * Held weakly so the listener does not keep the view tree alive; once the root is collected,
     * taps are ignored.
     */
    private final WeakReference<View> rootRef;

    public eGestureTrackerListener(View root)
    {
        this.rootRef = new WeakReference<View>(root);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        View root = rootRef.get();
        if(root != null)
        {
            TrackTouchEvent(e, root, eTracker.eAction.ST_CLICK.name().toLowerCase(Locale.ROOT));
            // Returning true marks the tap as handled; false is returned only when the root has
            // gone.
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        View root = rootRef.get();
        if(root != null)
        {
            TrackTouchEvent(e, root, eTracker.eAction.ST_CLICK_LONG.name().toLowerCase(Locale.ROOT));
        }
    }

    private static void TrackTouchEvent(MotionEvent event, View root, String action)
    {
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        if(Contains(x, y, root))
        {
            StringBuilder routeBldr = new StringBuilder();
            MakeRoute(x, y, root, routeBldr);
            if(routeBldr.length() != 0)
            {
                // Keeps only the text after the last slash, so "Root/List/Row" sends "Row"; with
                // no slash, lastIndexOf gives -1 and the whole string is kept.
                String route = routeBldr.substring(routeBldr.lastIndexOf("/") + 1);
                eTracker.TrackEvent(action, route);
            }
        }
    }

    /**
     * Works depth-first: appends this view's translated name, then for each child containing the
     * point appends a slash and recurses. If two siblings both contain the point, both are
     * appended in child order, so the last one visited ends the route.
     */
    private static void MakeRoute(int x, int y, View view, StringBuilder out)
    {
        out.append(TRANSLATOR.Translate(view));
        if(view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for(int i = 0; i < group.getChildCount(); i++)
            {
                View child = group.getChildAt(i);
                if(Contains(x,y,child))
                {
                    out.append('/');
                    MakeRoute(x,y, child, out);
                }
            }
        }
    }

    private static boolean Contains(int x, int y, View view)
    {
        int[] location = COORDS;
        view.getLocationInWindow(location);
        final Rect rect = BOUNDS;
        view.getHitRect(rect);
        // Moves the hit rectangle to the view's window position while keeping its size, so the
        // point is tested in window coordinates.
        rect.offsetTo(location[0], location[1]);
        return rect.contains(x, y);
    }
}
