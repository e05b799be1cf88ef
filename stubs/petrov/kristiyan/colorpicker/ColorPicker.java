// Stand-in for the colour picker library, which no registry here serves: a small working
// replacement with only the members the settings screen calls. show() opens a dialog with one
// swatch a colour, in the given order and number of columns; a tap hands the listener that
// swatch's position and colour and closes the dialog; closing it with no choice calls onCancel().
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;

public class ColorPicker {
    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private OnFastChooseColorListener listener;
    /**
     * Starts empty, so show() without setColors() gives an empty grid; the library starts from its
     * own default palette.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private int columns = 5;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public void show() {
        // Swatches are plain square Views in a GridLayout, while the library shows round colour
        // buttons in its own dialog layout.
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        int size = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(colors.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                dialog.dismiss();
                listener.setOnFastChooseColorListener(position, color);
            });
        }
        dialog.show();
    }
}
