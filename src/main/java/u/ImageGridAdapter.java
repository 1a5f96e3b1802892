/*
 * Adapter that shows one image per URL in a grid, inflating a row_grid cell and loading the image
 * into it with Glide. It keeps only a weak reference to the context, so once that reference is
 * cleared or collected every cell comes back empty.
 */
package u;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class ImageGridAdapter extends BaseAdapter {

    private String[] urls;
    private WeakReference<Context> contextRef;

    /**
     * The array is kept as passed, and getCount() reads its length on each call.
     */
    public ImageGridAdapter(Context ctx, String[] urls) {
        this.urls = urls;
        this.contextRef = new WeakReference<>(ctx);
    }

    public void releaseContext() {
        if (this.contextRef != null) {
            this.contextRef.clear();
        }
    }

    @Override
    public int getCount() {
        return urls != null ? urls.length : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Items and ids are not used; each position is identified only by its index into urls.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        Context ctx = contextRef.get();
        // Falls back to the recycled view or a blank View so the grid still gets something
        // non-null for this position.
        if (ctx == null || urls == null || pos >= urls.length) {
            return view != null ? view : new View(parent.getContext());
        }

        if ((view == null)) {
            LayoutInflater  inflater = LayoutInflater.from(ctx);
            // Inflating with a null parent means layout parameters from row_grid's root element
            // are not applied.
            view = inflater.inflate(R.layout.row_grid, null);
        }

        final ImageView imageView = view.findViewById(R.id.image);
        if (imageView != null) {

            // Clearing first stops a recycled cell from showing the image of its earlier position
            // while the new load runs.
            imageView.setImageBitmap(null);
            imageView.setPadding(10, 10, 10, 10);
            imageView.setBackgroundColor(Color.WHITE);

            try {
                // Loading through the application context ties the request to the application
                // lifecycle rather than to the calling screen.
                Glide.with(ctx.getApplicationContext())
                        .load(urls[pos])
                        .into(imageView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return view;
    }


}
