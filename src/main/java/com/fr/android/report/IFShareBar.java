/*
 * Horizontal bar of five equal-width text buttons, created left to right as back, comment, undo,
 * redo and share, each labelled with a localized string. Callers attach click handling through the
 * setters. The inner ButtonStatusListener, handed to the comment layer, enables or disables undo
 * and redo and greys them out when disabled; both start disabled. The comment button turns red
 * while drawing is on and blue when it is off.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * The bar of the share screen: back, comment (draw on the picture), undo, redo and share. The
 * comment layer tells it when undo and redo can be used.
 */
public class IFShareBar extends LinearLayout {

    /**
     * Told by the comment layer whether a stroke can be undone or redone.
     */
    public interface ButtonStatusListener {
        /**
         * The comment layer calls these as its stroke history changes.
         */
        void onEnableUndo();

        void onDisableUndo();

        void onEnableRedo();

        void onDisableRedo();
    }

    private TextView backButton;
    private TextView commentButton;
    private TextView undoButton;
    private TextView redoButton;
    private TextView shareButton;
    /**
     * A field initializer runs before the constructor body, so the listener already exists when
     * the constructor calls it; its methods need the buttons, so they must not run before the
     * buttons are created.
     */
    private ButtonStatusListener buttonStatusListener = new ButtonStatusListener() {
        @Override
        public void onEnableUndo() {
            setButtonEnabled(undoButton, true);
        }

        @Override
        public void onDisableUndo() {
            setButtonEnabled(undoButton, false);
        }

        @Override
        public void onEnableRedo() {
            setButtonEnabled(redoButton, true);
        }

        @Override
        public void onDisableRedo() {
            setButtonEnabled(redoButton, false);
        }
    };

    public IFShareBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Each button is added as it is created, so this order is their left-to-right order.
        backButton = createButton(context, "fr_return");
        commentButton = createButton(context, "fr_share_comment");
        undoButton = createButton(context, "fr_share_undo");
        redoButton = createButton(context, "fr_share_redo");
        shareButton = createButton(context, "fr_share");
        // Nothing can be undone or redone on a fresh screen, so both start disabled and grey.
        buttonStatusListener.onDisableUndo();
        buttonStatusListener.onDisableRedo();
    }

    private TextView createButton(Context context, String textName) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(IFUIConstants.BUTTON_SIZE);
        button.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        button.setText(IFInternationalUtil.getString(context, textName));
        button.setClickable(true);
        // Width 0 with weight 1 splits the bar equally: on a 1000 px bar each of the five buttons
        // gets 200 px.
        addView(button, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void setOnBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnCommentListener(View.OnClickListener listener) {
        commentButton.setOnClickListener(listener);
    }

    public void setOnUndoListener(View.OnClickListener listener) {
        undoButton.setOnClickListener(listener);
    }

    public void setOnRedoListener(View.OnClickListener listener) {
        redoButton.setOnClickListener(listener);
    }

    public void setOnShareListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    /**
     * Marks the comment button while drawing is on.
     */
    public void setCommentSelected(boolean selected) {
        // Red while drawing is on, blue while it is off.
        commentButton.setTextColor(selected ? IFUIConstants.TEXT_COLOR_RED : IFUIConstants.TEXT_COLOR_BLUE);
    }

    /**
     * The listener the comment layer tells; it turns the undo and redo buttons on and off.
     */
    public ButtonStatusListener getButtonStatusListener() {
        return buttonStatusListener;
    }

    private void setButtonEnabled(TextView button, boolean enabled) {
        // A disabled view does not react to clicks, so its listener is not called.
        button.setEnabled(enabled);
        // setTextColor with one colour shows that colour in every state, so the disabled look is
        // set by hand here; re-enabling restores blue.
        button.setTextColor(enabled ? IFUIConstants.TEXT_COLOR_BLUE : Color.GRAY);
    }
}
