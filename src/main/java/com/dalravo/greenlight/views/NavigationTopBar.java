/*
 * Wraps an inflated navigation-bar layout: the constructor looks up its child views once, and the
 * setters and getters then let each screen configure the bar. A caller typically calls reset to
 * return every part to a default state (bar visible on white, title only) and then shows the left
 * button, left text, logo, badge or a right action. Each addRightButton overload clears the right
 * container before adding its new view, so afterwards the container holds just that one view.
 * setLeftTxtParams reads the bonus text's visibility and the right container's width, so set those
 * first.
 */
package com.dalravo.greenlight.views;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.utils.AppDevice;
import com.dalravo.greenlight.utils.LogUtil;
import com.dalravo.greenlight.utils.ViewUtils;
import com.dalravo.greenlight.views.font_views.AutoHighlightImageView;
import com.dalravo.greenlight.views.font_views.FontTextView;

public class NavigationTopBar {
    /**
     * Holds the text view created by the three-argument text overload of addRightButton, or one
     * passed to setRightText; the other overloads leave it unchanged.
     */
    TextView rightText;

    /**
     * Only the left button, title, left text and right container are checked here. reset and
     * several setters use the other views without checks, so the layout passed in must contain
     * them as well. A missing required view raises NullPointerException at construction instead of
     * failing later.
     */
    public NavigationTopBar(View containerView) {
        this.containerView = containerView;

        this.navigation_bar = containerView.findViewById(R.id.navigation_bar);
        this.leftButton = (ImageView) containerView.findViewById(R.id.nav_left_button);
        this.rightButton = (ImageView) containerView.findViewById(R.id.nav_right_button);
        this.leftTxt = (FontTextView) containerView.findViewById(R.id.nav_left_txt);
        this.bonusLeftTxt = (FontTextView) containerView.findViewById(R.id.nav_bonus_left_txt);
        this.imgLogo = (ImageView) containerView.findViewById(R.id.imgLogo);
        this.title = (FontTextView) containerView.findViewById(R.id.nav_title);
        this.titleIcon = (AutoHighlightImageView) containerView.findViewById(R.id.nav_icon_title);

        this.rightContainer = (LinearLayout) containerView.findViewById(R.id.nav_right_container);
        this.titleContainer = (LinearLayout) containerView.findViewById(R.id.titleContainer);
        this.tvBadge = (FontTextView) containerView.findViewById(R.id.nav_badge);

        if (
            leftButton == null || title == null || leftTxt == null || rightContainer == null ) {

            throw new NullPointerException("Specified container does not have valid layout elements");
        }
    }

    /**
     * colorid is a color resource id, resolved against the container's context; the call does
     * nothing when containerView is null.
     */
    public void setBackground(int colorid) {
        if (containerView != null)
            this.containerView.setBackgroundColor(ContextCompat.getColor(containerView.getContext(), colorid));
    }

    public void setVisibility(int visibility) {
        this.containerView.setVisibility(visibility);
    }

    /**
     * Restores the shared defaults: bar shown on white, left button back to its default image but
     * hidden, left and bonus text emptied, disabled and stripped of background, right actions
     * removed, title empty in the accent color, logo, icon and badge hidden. bringToFront then
     * raises the bar above its sibling views in the parent.
     */
    public void reset() {
        setShow(true);
        containerView.setBackgroundColor(ContextCompat.getColor(containerView.getContext(), R.color.white));
        leftButton.setImageResource(R.drawable.back_icon_black);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        leftTxt.setEnabled(false);
        leftTxt.setText("");
        leftTxt.setVisibility(View.GONE);
        leftTxt.setBackgroundResource(0);
        bonusLeftTxt.setEnabled(false);
        bonusLeftTxt.setVisibility(View.GONE);
        bonusLeftTxt.setText("");
        bonusLeftTxt.setBackgroundResource(0);
        rightContainer.removeAllViews();
        rightContainer.setBackgroundResource(0);
        imgLogo.setVisibility(View.GONE);
        title.setText("");
        title.setTextColor(ContextCompat.getColor(containerView.getContext(), R.color.colorAccent));
        title.setVisibility(View.VISIBLE);
        title.setEnabled(false);
        titleIcon.setVisibility(View.GONE);
        tvBadge.setVisibility(View.GONE);
        this.containerView.bringToFront();
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    public FontTextView getLeftTxt() {
        return leftTxt;
    }

    /**
     * The font size depends on the bonus text's current visibility: 14sp when it is visible, 18sp
     * otherwise, so set the bonus text before calling this. The right padding is the width
     * ViewUtils.getWidthOfView reports for the right container plus 7 pixels, which keeps the text
     * clear of the right action.
     */
    public void setLeftTxtParams(@StringRes int id_txt) {
        leftTxt.setVisibility(View.VISIBLE);
        leftTxt.setText(id_txt);
        leftTxt.setBold(true);
        if (bonusLeftTxt.getVisibility() == View.VISIBLE) {
            leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        } else {
            leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

        }
        leftTxt.setPadding(
                leftTxt.getPaddingLeft(),
                leftTxt.getPaddingTop(),
                ViewUtils.getWidthOfView(rightContainer) + 7,
                leftTxt.getPaddingBottom()
        );
    }


    /**
     * Applies the same sizing and padding rules as the resource overload, but for a literal
     * string.
     */
    public void setLeftTxtParams(String txt) {

        leftTxt.setText(txt);
        leftTxt.setBold(true);
        if (bonusLeftTxt.getVisibility() == View.VISIBLE) {
            leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        } else {
            leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

        }
        leftTxt.setVisibility(View.VISIBLE);
        leftTxt.setPadding(
                leftTxt.getPaddingLeft(),
                leftTxt.getPaddingTop(),
                ViewUtils.getWidthOfView(rightContainer) + 7,
                leftTxt.getPaddingBottom()
        );
    }

    public FontTextView getBonusLeftTxt() {
        return bonusLeftTxt;
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden bar takes no layout space.
     */
    public void setShow(boolean isVisible) {
        LogUtil.d("set show navigation top bar", isVisible);
        if (containerView != null)
            containerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public ImageView getLeftButton() {
        return leftButton;
    }

    public ImageView getImgLogo() {
        return imgLogo;
    }

    public FontTextView getTitle() {
        setPaddingTitle();
        return title;
    }

    private void setPaddingTitle() {
    }

    public FontTextView getBadgeView() {
        return tvBadge;
    }

    public AutoHighlightImageView getTitleIcon() {
        return titleIcon;
    }

    public LinearLayout getRightContainer() {
        return rightContainer;
    }

    /**
     * Returns the first view in the right container cast to ImageView, or null when the container
     * is empty. After a text overload of addRightButton, that first child is a TextView and the
     * cast throws ClassCastException.
     */
    public ImageView getImageRightContainer() {
        if (rightContainer.getChildCount() != 0) {
            return (ImageView) rightContainer.getChildAt(0);
        }
        return null;
    }

    public View getContainerView() {
        return containerView;
    }

    public void removeRightContainer() {
        if (rightContainer != null) {
            rightContainer.removeAllViews();
        }
    }

    /**
     * The padding is converted from dp to pixels and applied left, top and bottom, with none on
     * the right. Only widthDP sets the size. When both widthDP and heightDP are non-zero, the
     * width becomes widthDP in pixels (40dp at density 2.0 gives 80px) and the height fills the
     * container. If either is zero, the width wraps the content.
     */
    public View addRightButton(@DrawableRes int imageId, View.OnClickListener listener, int widthDP, int heightDP, int padding) {
        LayoutInflater inflater = LayoutInflater.from(rightContainer.getContext());
        ImageView view = (ImageView) inflater.inflate(R.layout.navigation_button, rightContainer, false);
        int paddingPx = AppDevice.convertDpToPixel(view.getContext(), padding);
        view.setPadding(paddingPx, paddingPx, 0, paddingPx);
        view.setImageResource(imageId);
        view.setOnClickListener(listener);
        rightContainer.removeAllViews();
        if (widthDP != 0 && heightDP != 0) {
            int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, this.getContainerView().getResources().getDisplayMetrics());
            rightContainer.addView(view, new LinearLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            rightContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setPaddingTitle();
        return view;
    }


    /**
     * Keeps the padding from the inflated layout and wraps content in both directions.
     */
    public View addRightButton(@DrawableRes int imageId, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(rightContainer.getContext());
        ImageView view = (ImageView) inflater.inflate(R.layout.navigation_button, rightContainer, false);
        view.setImageResource(imageId);
        view.setOnClickListener(listener);
        rightContainer.removeAllViews();
        rightContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The vertical padding is 10 raw pixels, not dp; the horizontal padding comes from converting
     * 0dp.
     */
    public View addRightButton(String text, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(rightContainer.getContext());
        TextView view = (TextView) inflater.inflate(R.layout.navigation_button_text, rightContainer, false);
        view.setText(text);
        int padding = AppDevice.convertDpToPixel(view.getContext(), 0.0f);
        view.setPadding(padding, 10, padding, 10);
        view.setOnClickListener(listener);
        rightContainer.removeAllViews();
        rightContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPaddingTitle();
        return view;
    }

    /**
     * Works like the two-argument text overload, but also applies the color resource, fills the
     * container's height and records the view in rightText.
     */
    public View addRightButton(String text, int colorId, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(rightContainer.getContext());
        rightText = (TextView) inflater.inflate(R.layout.navigation_button_text, rightContainer, false);
        rightText.setText(text);
        int padding = AppDevice.convertDpToPixel(rightText.getContext(), 0.0f);
        rightText.setPadding(padding, 10, padding, 10);
        rightText.setTextColor(rightText.getResources().getColor(colorId));
        rightText.setOnClickListener(listener);
        rightContainer.removeAllViews();
        rightContainer.addView(rightText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPaddingTitle();
        return rightText;
    }

    /**
     * The horizontal padding is 10dp converted to pixels while the vertical padding stays at 10
     * raw pixels; textSize is read as sp.
     */
    public View addRightButton(String text, int colorId, int textSize, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(rightContainer.getContext());
        TextView view = (TextView) inflater.inflate(R.layout.navigation_button_text, rightContainer, false);
        view.setText(text);
        view.setTextColor(view.getResources().getColor(colorId));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int padding = AppDevice.convertDpToPixel(view.getContext(), 10.0f);
        view.setPadding(padding, 10, padding, 10);
        view.setOnClickListener(listener);
        rightContainer.removeAllViews();
        rightContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPaddingTitle();
        return view;
    }

    /**
     * The text is updated for every count, but the badge only shows for positive values; zero or a
     * negative count hides it.
     */
    public void addRightBadge(int count) {
        tvBadge.setText(String.valueOf(count));
        if (count > 0)
            tvBadge.setVisibility(View.VISIBLE);
        else
            tvBadge.setVisibility(View.GONE);
    }

    /**
     * Any negative value falls back to 17dp, while zero is kept. The dp value is converted to
     * pixels (17dp at density 3.0 gives 51px) and applied to top and bottom only, so the left and
     * right padding stay as they were.
     */
    public void setPaddingLeftButton(int padding) {
        if (padding < 0)
            padding = 17;
        padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, leftButton.getResources().getDisplayMetrics());
        leftButton.setPadding(leftButton.getPaddingLeft(), padding, leftButton.getPaddingRight(), padding);
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(TextView rightText) {
        this.rightText = rightText;
    }

    public void setFontNormalTitle(boolean isFontNormal) {
        this.title.setNormal(isFontNormal);
    }

    public void setTitleSpacing(float spacing) {
        this.title.setSpacing(spacing);
    }

    /**
     * Assigned only in the constructor, from the container's findViewById results.
     */
    private View containerView;
    private View navigation_bar;
    private ImageView leftButton;
    private ImageView rightButton;
    private FontTextView leftTxt;
    private FontTextView bonusLeftTxt;
    private ImageView imgLogo;
    private FontTextView title;
    private AutoHighlightImageView titleIcon;
    private LinearLayout rightContainer;
    private LinearLayout titleContainer;

    private FontTextView tvBadge;
}
