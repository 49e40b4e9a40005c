/*
 * Turns an activity into a scale-down side menu. After attachToActivity, this frame sits at the
 * root of the window and holds the original content inside a TouchDisableView, above a background,
 * a shadow and a menu scroll view. dispatchTouchEvent reads horizontal drags: it shrinks the
 * content and shadow and fades the menu in step. On release, or through openMenu and closeMenu,
 * 250 ms nineoldandroids animations finish the move. MenuAnimationListener then adds or removes
 * the menu view and switches touch interception on the overlay, and MenuCloseClickListener closes
 * the menu on a tap of the shrunk content. attachToActivity must run before any open, close or
 * touch, because these use the activity and the overlay it creates.
 */
package in.peltatia.specialmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResideMenu extends FrameLayout {

    /**
     * Side the menu opens toward; it is picked from the drag direction while the content is at
     * full scale.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /**
     * Gesture states for one touch: DOWN until the finger leaves a 50 px horizontal or 25 px
     * vertical window, then MOVE_HORIZANTAL (drives the menu) or MOVE_VERTICAL (ignored), then
     * DONE after a horizontal release.
     */
    private static final int PRESSED_MOVE_HORIZANTAL = 2;
    private static final int PRESSED_DOWN = 3;
    private static final int PRESSED_DONE = 4;
    private static final int PRESSED_MOVE_VERTICAL = 5;

    private ImageView shadowView;
    ScrollView rightMenuView;
    private LinearLayout rightMenuLayout;
    private Activity activity;
    private ViewGroup decorView;
    private ImageView backgroundView;
    TouchDisableView touchDisableView;
    public ListView groupsList;
    public TypefaceButton groupButton;
    public TypefaceButton removeButton;
    public ImageButton guideButton;
    public TextView guideText;
    public LinearLayout guideLayout;
    
    /**
     * Fractions added to the content scale to get the shadow scale, so the shadow shows around the
     * shrunk content; attachToActivity sets them per orientation, and they stay 0 for any other
     * orientation.
     */
    private float shadowOffsetX;
    private float shadowOffsetY;
    /**
     * Raw X of the previous event, used for per-move deltas and for picking the direction.
     */
    private float lastRawX;
    /**
     * Starts as true, so until the first openMenu or closeMenu the release logic and
     * touchOnClickable treat the menu as open.
     */
    private boolean menuOpened = true;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    ScrollView activeMenuView;
    private List menuViews;
    private float touchDownX;
    private float touchDownY;
    private boolean touchOnClickable = false;

    private List clickableViews;
    private int direction = DIRECTION_LEFT;
    private int gestureState = PRESSED_DOWN;

    private List ignoredViews;
    /**
     * Holds boxed Integer directions; a drag in a listed direction is not tracked.
     */
    private List disabledDirections = new ArrayList();
    /**
     * Content scale when fully open: 0.5, or 0.6 after setOpenScale; dragging still clamps at 0.5.
     */
    private float openScale = 0.5F;

    /**
     * Listener instances shared by every animation and by the overlay; both reach back into the
     * package-private fields of this menu.
     */
    OnClickListener overlayClickListener = new MenuCloseClickListener(this);
    ResideMenuCallback closeListener;
    private Animator.AnimatorListener animationListener = new MenuAnimationListener(this);

    /**
     * Inflates the menu layout into this frame and looks up its views, with the group list at full
     * display width; the overlay and the activity stay unset until attachToActivity.
     */
    public ResideMenu(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reside_menu, this);
        rightMenuView = (ScrollView) findViewById(R.id.sv_right_menu);

        shadowView = (ImageView) findViewById(R.id.iv_shadow);
        rightMenuLayout = (LinearLayout) findViewById(R.id.layout_right_menu);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        groupsList = (ListView) findViewById(R.id.allGroupsList);
        setListWidth(context, true);
        groupButton = (TypefaceButton) findViewById(R.id.rSideGroupButton);
        removeButton = (TypefaceButton) findViewById(R.id.rSideRemoveButton);
        guideButton = (ImageButton) findViewById(R.id.guideButton);
        guideText = (TextView) findViewById(R.id.guideText);
        guideLayout = (LinearLayout) findViewById(R.id.guideLayout);
    }

    /**
     * Sizes the group list from the width of the default display: all of it, or two thirds (1080
     * px gives 720). A width of 0 or less is not applied.
     */
    private void setListWidth(Context context, boolean fullWidth) {
    	ViewGroup.LayoutParams params = groupsList.getLayoutParams();
    	Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	if (fullWidth) {
    		params.width=size.x;
    	}
    	else {
    		params.width=size.x*2/3;
    	}
    	if (params.width > 0) {
    		groupsList.setLayoutParams(params);
    	}
    }
    
    /**
     * Reparents the content of the activity: the first child of the decor view moves into a new
     * TouchDisableView inside this frame, and this frame takes index 0 of the decor view. A second
     * call would find this frame at index 0 and wrap it.
     */
    public final void attachToActivity(Activity activity) {
        this.activity = activity;
        menuViews = new ArrayList();
        ignoredViews = new ArrayList();
        clickableViews = new ArrayList();
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        touchDisableView = new TouchDisableView(activity);
        View contentView = decorView.getChildAt(0);
        // The content must leave the decor view before it is added to the overlay, since a view
        // can have only one parent.
        decorView.removeViewAt(0);
        touchDisableView.setContentView(contentView);
        addView(touchDisableView);
        int orientation = getResources().getConfiguration().orientation;
        // In portrait at open scale 0.5, for example, the shadow ends at 0.56 wide by 0.57 high.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shadowOffsetX = 0.034F;
            shadowOffsetY = 0.12F;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            shadowOffsetX = 0.06F;
            shadowOffsetY = 0.07F;
        }
        decorView.addView(this, 0);
        setPadding(touchDisableView.getPaddingLeft(), touchDisableView.getPaddingTop(), touchDisableView.getPaddingRight(), touchDisableView.getPaddingBottom());
    }

    public final void setBackgroundImage() {
        backgroundView.setImageResource(R.drawable.element_background);
    }

    public final void setCloseListener(ResideMenuCallback resideMenuCallback) {
        closeListener = resideMenuCallback;
    }
   
    /**
     * Shows or hides the shadow and the content overlay; while they are visible the group list
     * takes two thirds of the width, and while hidden it takes all of it.
     */
    public final void setMenuVisible(boolean visible) {
    	shadowView.setVisibility(visible? View.VISIBLE : View.GONE);
    	touchDisableView.setVisibility(visible? View.VISIBLE: View.GONE);
    	setListWidth(getContext(), !visible);
    }
    /**
     * Sets the pivots for the direction and marks the menu open before animating, so the start
     * callback of the listener sees it open. It then scales content and shadow to openScale and
     * fades the group list in. The listener sits on the shadow set, so its callbacks follow that
     * set.
     */
    public final void openMenu(int direction) {
        applyDirection(direction);
        menuOpened = true;
        AnimatorSet scaleAnimator = createScaleAnimator(touchDisableView, openScale, openScale);
        AnimatorSet shadowAnimator = createScaleAnimator(shadowView, openScale + shadowOffsetX, openScale + shadowOffsetY);
        AnimatorSet alphaAnimator = createAlphaAnimator(groupsList, 1.0F);
        shadowAnimator.addListener(animationListener);
        // The shadow and fade sets are added as further children, so they start along with the
        // content scaling in one start call.
        scaleAnimator.playTogether(new Animator[]{shadowAnimator});
        scaleAnimator.playTogether(new Animator[]{alphaAnimator});
        scaleAnimator.start();
    }

    /**
     * Marks the menu closed first, so the end callback of the listener takes the closed branch. It
     * then returns content and shadow to scale 1 and fades the group list to 0. Here the listener
     * sits on the content scale set.
     */
    public final void closeMenu() {
        menuOpened = false;
        AnimatorSet scaleAnimator = createResetAnimator(touchDisableView);
        AnimatorSet shadowAnimator = createResetAnimator(shadowView);
        AnimatorSet groupListAnimator = createAlphaAnimator(groupsList, 0.0F);
        scaleAnimator.addListener(animationListener);
        scaleAnimator.playTogether(new Animator[]{shadowAnimator});
        scaleAnimator.playTogether(new Animator[]{groupListAnimator});
        scaleAnimator.start();
    }

    /**
     * A duplicate entry is stored again; the contains check in dispatchTouchEvent needs only one.
     */
    public final void addDisabledDirection(int direction) {
        disabledDirections.add(direction);
    }
    
    /**
     * The horizontal pivot lies past the right edge for DIRECTION_LEFT and left of the screen
     * otherwise; the vertical pivot is mid-height. On a 1080 px display the pivot is 2052 or -540.
     * Both directions show the one menu view, rightMenuView.
     */
    private void applyDirection(int direction) {
        float pushDistance = getDisplayWidth();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float pivotY = 0.5F * displayMetrics.heightPixels;
        float pivotX;
        if (direction == DIRECTION_LEFT) {
            activeMenuView = rightMenuView;
            pivotX = 1.9F * pushDistance;
        } else {
            activeMenuView = rightMenuView;
            pivotX = -0.5F * pushDistance;
        }
        ViewHelper.setPivotX(touchDisableView, pivotX);
        ViewHelper.setPivotY(touchDisableView, pivotY);
        ViewHelper.setPivotX(shadowView, pivotX);
        ViewHelper.setPivotY(shadowView, pivotY);
        // Stored so that moves and the snap on release reuse the same side.
        this.direction = direction;
    }
    public final boolean isMenuOpened() {
        return menuOpened;
    }

    /**
     * Builds a 250 ms decelerating set from the current scale to the targets; it needs activity
     * for the interpolator, so attachToActivity must have run.
     */
    private AnimatorSet createScaleAnimator(View view, float scaleX, float scaleY) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[] {
            scaleX
                }), ObjectAnimator.ofFloat(view, "scaleY", new float[] {
            scaleY
                }));
        animator.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.decelerate_interpolator));
        animator.setDuration(250L);
        return animator;
    }

    /**
     * Same as the scale set but back to 1.0 and with no interpolator set, so the children keep
     * their default one.
     */
    private static AnimatorSet createResetAnimator(View view) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[] {
            1.0F
                }), ObjectAnimator.ofFloat(view, "scaleY", new float[] {
            1.0F
                }));
        animator.setDuration(250L);
        return animator;
    }

    /**
     * Animates alpha from its current value to the target over 250 ms.
     */
    private static AnimatorSet createAlphaAnimator(View view, float alpha) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(new Animator[] {
            ObjectAnimator.ofFloat(view, "alpha", new float[] {
                alpha
                    })
        });
        animator.setDuration(250L);
        return animator;
    }

    // Scales the content while dragging horizontally; on release the menu snaps open or closed.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only at full scale (menu fully closed) is the direction picked again: a move left of the
        // previous raw X gives DIRECTION_RIGHT, otherwise DIRECTION_LEFT. This way a drag cannot
        // switch sides halfway.
        float currentScale = ViewHelper.getScaleX(touchDisableView);
        if (currentScale == 1.0F) {
            if (ev.getRawX() < lastRawX) {
                applyDirection(DIRECTION_RIGHT);
            } else {
                applyDirection(DIRECTION_LEFT);
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Press point in the coordinates of this view; it is the origin for the 50 px and
            	// 25 px thresholds.
            	touchDownX = ev.getX();
            	touchDownY = ev.getY();
                boolean isInsideView = false;
                Rect rect = new Rect();
                Iterator iterator = clickableViews.iterator();
                while (iterator.hasNext()) {
                    ((View) iterator.next()).getGlobalVisibleRect(rect);
                    if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                        isInsideView = true;
                        break;
                    }
                }
                // A press over a clickable view opts out of menu dragging only while the menu is
                // closed.
                touchOnClickable = isInsideView && !menuOpened;
                this.gestureState = PRESSED_DOWN;
                break;
            case MotionEvent.ACTION_UP:
            	// Only a horizontal drag not begun on a clickable view is settled here; every
            	// other release goes to the children unchanged.
            	if (!touchOnClickable && this.gestureState == PRESSED_MOVE_HORIZANTAL) {
                this.gestureState = PRESSED_DONE;
                // Snap rule: an open menu reopens unless it was dragged past 0.56, so a release at
                // 0.7 closes it. A closed menu opens once dragged below 0.94, so a release at 0.9
                // opens it. Both thresholds are fixed and do not follow openScale.
                if (menuOpened) {
                    if (!(currentScale > 0.56F)) {
                        openMenu(direction);
                        break;
                    }
                } else if (currentScale < 0.94F) {
                    openMenu(direction);
                    break;
                }
                closeMenu();
            }
            break;
            case MotionEvent.ACTION_MOVE:
            // Tracking needs a press off clickable views, an enabled direction, a shown overlay,
            // and a gesture that is still DOWN or horizontal.
            if (!touchOnClickable && !(disabledDirections.contains(direction)) && touchDisableView.isShown()
                && (this.gestureState == PRESSED_DOWN || this.gestureState == PRESSED_MOVE_HORIZANTAL)) {
                int deltaX = (int) (ev.getX() - touchDownX);
                int deltaY = (int) (ev.getY() - touchDownY);
                if (this.gestureState == PRESSED_DOWN) {
                    // Within 25 px vertically, a move of more than 50 px sideways starts a drag,
                    // and the event becomes ACTION_CANCEL so the children drop the press. Leaving
                    // the vertical band first makes the rest of the touch vertical.
                    if (deltaY <= 25 && deltaY >= -25) {
                        if (deltaX < -50 || deltaX > 50) {
                            this.gestureState = PRESSED_MOVE_HORIZANTAL;
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    } else {
                        this.gestureState = PRESSED_MOVE_VERTICAL;
                    }
                } else if (this.gestureState == PRESSED_MOVE_HORIZANTAL) {
                    // Below 0.95 the menu view is attached, if not already, so it can fade in.
                    if (currentScale < 0.95) {
                        addMenuView(activeMenuView);
                    }
                    float pixelsMoved = ev.getRawX() - lastRawX;
                    // The scale change is three quarters of the moved fraction of the width. On
                    // 1080 px, moving 144 px right with DIRECTION_LEFT gives 0.1, taking scale 1.0
                    // to 0.9. For DIRECTION_RIGHT the sign flips, so a move left shrinks the
                    // content.
                    float scaleDiff = pixelsMoved / this.getDisplayWidth() * 0.75F;
                    if (direction == DIRECTION_RIGHT) {
                        scaleDiff =- scaleDiff;
                    }
                    float mtxScale = ViewHelper.getScaleX(touchDisableView) - scaleDiff;
                    // Clamped to the range 0.5 to 1.0 whatever openScale is.
                    if (mtxScale > 1.0F) {
                        mtxScale = 1.0F;
                    }
                    if (mtxScale < 0.5F) {
                        mtxScale = 0.5F;
                    }
                    ViewHelper.setScaleX(touchDisableView, mtxScale);
                    ViewHelper.setScaleY(touchDisableView, mtxScale);
                    float shadowScale = mtxScale + shadowOffsetX;
                    ViewHelper.setScaleX(shadowView, shadowScale);
                    shadowScale = mtxScale + shadowOffsetY;
                    ViewHelper.setScaleY(shadowView, shadowScale);
                    if (activeMenuView != null) {
                    	// Alpha goes from 0 at scale 1.0 to 1.0 at scale 0.5, so scale 0.8 gives
                    	// 0.4; where View alpha is unavailable, the nineoldandroids proxy applies
                    	// it.
                    	float alpha = (1.0F - mtxScale) * 2.0F;
                        if (AnimatorProxy.NEEDS_PROXY) {
                           	AnimatorProxy.wrap(activeMenuView).setAlpha(alpha);
                        } else {
                        	activeMenuView.setAlpha(alpha);
                        }
                    }
                    // The event is consumed without reaching the children, so lastRawX is updated
                    // here because the shared update below is skipped.
                    lastRawX = ev.getRawX();
                    return true;
                }
            }
            break;
        }
        lastRawX = ev.getRawX();
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Pixel width of the default display of the activity; it refreshes the shared displayMetrics.
     */
    private int getDisplayWidth() {
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    public final void setOpenScale() {
        openScale = 0.6F;
    }

    /**
     * Adds the menu view only when it has no parent, since addView would throw otherwise; null is
     * ignored.
     */
    private void addMenuView(ScrollView menu) {
        if (menu != null && menu.getParent() == null) {
            addView(menu);
        }
    }
    /**
     * Switches the group and remove buttons together; the animation listener enables them when an
     * opening ends.
     */
    public final void setButtonsEnabled(boolean enabled) {
    	groupButton.setEnabled(enabled);
    	removeButton.setEnabled(enabled);
    }
}
