/*
 * Adds left-swipe handling to a RecyclerView that reveals a row of action buttons behind the
 * swiped item. The buttons are built lazily for each adapter position through
 * instantiateItemButton and cached in buttonsBuffer. onChildDraw shrinks the swipe distance and
 * draws the buttons. onSwiped records the open row and sets the buttons' click regions. A touch
 * listener on the list sends taps to the open row's buttons. Closing a row drops its cache entry
 * and asks the adapter to rebind it.
 */
package com.galromex.epioneercrm.Helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galromex.epioneercrm.Buttons.ItemButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swiping a row left reveals the buttons given by instantiateItemButton, each buttonWidth px wide,
 * the first one at the right edge. A tap on a revealed button passes the row's adapter position to
 * the button's listener and closes the row. Swiping another row closes the open one.
 */
public abstract class OpeningQuantitySwipeHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerView recyclerView;
    private int buttonWidth;
    /**
     * -1 means no row is open. Otherwise this holds the adapter position whose buttons receive
     * taps.
     */
    private int swipePosition = -1;
    /**
     * The cache is keyed by adapter position. An entry is removed when its row is closed or its
     * view is cleared, so the next swipe on that row builds fresh buttons.
     */
    private Map<Integer, List<ItemButton>> buttonsBuffer = new HashMap<>();

    public OpeningQuantitySwipeHelper(Context context, RecyclerView recyclerView, int buttonWidth) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = buttonWidth;
        // This replaces any touch listener already set on the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Only down and up events are checked. A down inside a button fires it and closes
                // the row, so the matching up finds swipePosition at -1 and passes through.
                if (swipePosition < 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
                    return false;
                }
                int position = swipePosition;
                // With a null view holder, getButtons only reads the cache. An uncached position
                // yields an empty list, and nothing fires.
                for (ItemButton button : getButtons(position, null)) {
                    if (button.onClick(event.getX(), event.getY(), position)) {
                        recoverSwipedItem(position);
                        return true;
                    }
                }
                return false;
            }
        });
        // Attaching makes ItemTouchHelper call this callback for the list's swipes and drawing.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateItemButton(RecyclerView.ViewHolder viewHolder, List<ItemButton> buffer);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // No drag directions were given to the superclass, so rows cannot be moved.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Swiping a second row closes the row that was open before.
        if (swipePosition >= 0 && swipePosition != position) {
            recoverSwipedItem(swipePosition);
        }
        swipePosition = position;
        // Click regions are taken from the item view's bounds at the moment of the swipe.
        layoutButtons(viewHolder.itemView, getButtons(position, viewHolder));
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int position = viewHolder.getAdapterPosition();
        buttonsBuffer.remove(position);
        if (position == swipePosition) {
            swipePosition = -1;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int position = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;
        // Buttons are drawn only during a leftward swipe (dX < 0) of a row with a valid position
        // and a laid-out view. The width check also keeps the division below from dividing by
        // zero.
        if (position >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0 && itemView.getWidth() > 0) {
            List<ItemButton> buttons = getButtons(position, viewHolder);
            // The row's travel is scaled so a full-width swipe moves it only by the buttons' total
            // width. Example: a 1080 px row with 2 buttons of 200 px and dX -540 gives
            // -540·2·200/1080 = -200.
            dX = dX * buttons.size() * buttonWidth / itemView.getWidth();
            for (int i = 0; i < buttons.size(); i++) {
                // Each button is drawn at a fixed slot at the row's right edge, whatever dX is.
                // The row's translation uncovers it, and drawing also sets its click region.
                buttons.get(i).onDraw(c, rectOf(itemView, i));
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private List<ItemButton> getButtons(int position, RecyclerView.ViewHolder viewHolder) {
        List<ItemButton> buttons = buttonsBuffer.get(position);
        if (buttons == null) {
            buttons = new ArrayList<>();
            // Without a view holder, nothing is built or cached, so callers get an empty list.
            if (viewHolder != null) {
                instantiateItemButton(viewHolder, buttons);
                buttonsBuffer.put(position, buttons);
            }
        }
        return buttons;
    }

    private void layoutButtons(View itemView, List<ItemButton> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setClickRegion(rectOf(itemView, i));
        }
    }

    private RectF rectOf(View itemView, int index) {
        // Index 0 is the rightmost slot. Example: a right edge of 1080 and buttonWidth 200 put
        // index 1 at 680–880.
        float right = itemView.getRight() - index * buttonWidth;
        return new RectF(right - buttonWidth, itemView.getTop(), right, itemView.getBottom());
    }

    private void recoverSwipedItem(int position) {
        buttonsBuffer.remove(position);
        if (position == swipePosition) {
            swipePosition = -1;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The position may no longer exist after the data changed. Rebinding a valid row restores
        // its view to the closed state.
        if (adapter != null && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }
}
