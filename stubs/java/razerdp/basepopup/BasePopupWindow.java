package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Stand-in for BasePopupWindow of the BasePopup library (2.x API). No registry here serves 2.x; the
 * 3.x that is served is AndroidX-based and lacks onCreateContentView and
 * getTranslateVerticalAnimation. Written from the app's popups: a subclass gives its content view
 * from onCreateContentView (called while constructing), which is shown in an android.widget
 * PopupWindow over the activity at the gravity set, with the subclass's show and dismiss animations.
 */
public abstract class BasePopupWindow {
    private final Context context;
    private final View contentView;
    private final PopupWindow popup;
    private int gravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Inflates the layout, keeping its root's layout size (read for the popup's height). */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public Context getContext() {
        return context;
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidth(int width) {
        popup.setWidth(width);
    }

    /** Moves the view vertically from and to the given fractions of its own height. */
    protected Animation getTranslateVerticalAnimation(float from, float to, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(duration);
        return animation;
    }

    public void showPopupWindow() {
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, 0);
        Animation animation = onCreateShowAnimation();
        if (animation != null) {
            contentView.startAnimation(animation);
        }
    }

    public void dismiss() {
        dismiss(true);
    }

    /** With the animation, the popup closes once the dismiss animation's time has passed. */
    public void dismiss(boolean withAnimation) {
        Animation animation = withAnimation ? onCreateDismissAnimation() : null;
        if (animation == null) {
            popup.dismiss();
            return;
        }
        animation.setFillAfter(true);
        contentView.startAnimation(animation);
        contentView.postDelayed(popup::dismiss, animation.getDuration());
    }
}
