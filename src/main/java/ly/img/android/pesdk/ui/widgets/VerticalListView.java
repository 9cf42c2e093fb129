/*
 * A RecyclerView that sets itself up with a vertical LinearLayoutManager and an empty adapter when
 * it is constructed.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalListView extends RecyclerView {
    public VerticalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Empty placeholder adapter
        setAdapter(new Adapter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Uses the parent group itself as the holder's item view.
                return new ViewHolder(parent) {
                    @Override
                    public String toString() {
                        return "null";
                    }
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        // Built from getContext(), which the super constructor has already set by this point.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
    }
}
