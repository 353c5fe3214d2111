/*
 * Builds one page of templates in code: a horizontally scrolling row of square images, each loaded
 * from its URL, where a tap hands that URL to the face-swap screen and starts a new swap.
 * imageLinks and listener must be set before the view is created.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ai.dalleai.Activity.GeneratedFaceSwapActivity;
import com.ai.dalleai.ApiClasses.Model.GetCategoryResponse;
import com.bumptech.glide.Glide;

import java.util.List;

/** A category's template images; a tap swaps the face onto the template tapped. */
public class CategoryFragment extends Fragment {
    public List<GetCategoryResponse.ImageLink> imageLinks;
    public GeneratedFaceSwapActivity listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout templates = new LinearLayout(getContext());
        // Converts 100 dp to pixels; at density 2.0, each square is 200 by 200 pixels.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        for (GetCategoryResponse.ImageLink link : imageLinks) {
            ImageView template = new ImageView(getContext());
            templates.addView(template, new LinearLayout.LayoutParams(size, size));
            Glide.with(this).load(link.getUrl()).into(template);
            template.setOnClickListener(v -> {
                // The path and the URL flag are set first, so they are in place when
                // requestFaceSwap runs.
                listener.selectedPath = link.getUrl();
                listener.fromUrl = true;
                listener.requestFaceSwap();
            });
        }
        // The LinearLayout is horizontal by default, so a row wider than the screen scrolls
        // sideways inside this single-child container.
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(templates);
        return scroll;
    }
}
