package br.com.peldafen.bibliasagrada.almeida.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.DashboardAdapter;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Dragging a dashboard icon onto another moves it there, and the drop is reported once the finger lifts. */
@RunWith(RobolectricTestRunner.class)
public class DynamicGridViewTest {

    @Test
    public void dragPutsTheIconWhereItIsDropped() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.setContentView(R.layout.activity_dashboard);
        DynamicGridView grid = activity.findViewById(R.id.icon_grid);
        List<DashboardIcon> icons = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            icons.add(new DashboardIcon(id, R.drawable.ic_logo, "icon " + id, false, 0));
        }
        grid.setAdapter(new DashboardAdapter(activity, icons, 3, 0xff3366cc));
        boolean[] dropped = {false};
        grid.setOnDropListener(() -> {
            dropped[0] = true;
            grid.stopEditMode();
        });
        ShadowLooper.idleMainLooper();

        grid.startEditMode(0);
        View target = grid.getChildAt(2);
        float x = (target.getLeft() + target.getRight()) / 2f;
        float y = (target.getTop() + target.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        assertTrue(dropped[0]);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            order.append(((DashboardIcon) grid.getAdapter().getItem(i)).getId()).append(':');
        }
        assertEquals("2:3:1:4:", order.toString());
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());
    }
}
