/*
 * Extends the app-compat edit text so that the right compound drawable acts as a clear button. The
 * drawable from the layout, or one set by setClearDrawable, is cached in clearIcon. It is put back
 * in the right slot only while the field has focus and holds text. The text watcher and focus
 * listener set up in init keep that slot in step, and onTouchEvent empties the text when a touch
 * is released over the icon's area. shake and shakeCycles move focus to the field and attach a
 * horizontal cycling translate animation.
 */
package shawn.xiafei.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 带清空按钮的EditText
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Kept even while hidden, because hiding removes it from the right slot and
     * getCompoundDrawables()[2] then returns null.
     */
    private Drawable clearIcon; // 清空按钮图标
    /**
     * Cycle count used by shake(), and by createShakeAnimation when it is given zero.
     */
    private final int shakeCycles = 5;// 默认的抖动周期

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // 使用EditText的默认样式
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs after super, so attributes from the layout such as drawableRight are already
        // applied when it reads the compound drawables.
        init();
    }

    private void init() {
        // 获取EditText的CompoundDrawable[right]
        // 通过 getCompoundDrawables()[2] 是否为null，来判断有没有设置 android:drawableRight 属性
        // getCompoundDrawables()[0, 1, 2, 3] 分别对应： left  top  right  bottom
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null) {
            // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, draws the drawable with whatever bounds it already has.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        // The field starts without the icon, as though it were unfocused and empty.
        setClearIconVisible(false);
        // 文字变化监听
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes made without focus, such as a programmatic setText, leave the icon
                // as the focus listener last set it.
                if (hasFocus()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 焦点变化监听
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setClearIconVisible(getText().length() > 0);
                } else {
                    setClearIconVisible(false);
                }
            }
        });

    }

    /**
     * 设置清空按钮显示与隐藏
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Slots 0, 1 and 3 are read back and passed through, so only the right drawable changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /*************************************** public ************************************************/

    /**
     * 设置按钮图片
     *
     * @param resId
     */
    public void setClearDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clearIcon = this.getResources().getDrawable(resId, null);
        } else {
            clearIcon = this.getResources().getDrawable(resId);
        }
        // The new icon is not shown until the next text or focus change calls setClearIconVisible.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    }

    /**
     * 摇晃
     */
    public void shake() {
        shakeCycles(shakeCycles);
    }

    /**
     * 摇晃
     */
    public void shakeCycles(int cycles) {
        // Dropping focus first makes the requestFocus below a real focus change, so the focus
        // listener runs again and refreshes the icon.
        if (this.hasFocus()) {
            this.clearFocus();
        }
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.requestFocusFromTouch();
        // The animation is attached to the view here rather than started explicitly.
        this.setAnimation(createShakeAnimation(cycles));
    }

    /*************************************** 重写父类 ************************************************/

    /**
     * 当手指抬起的位置在clean的图标的区域，我们将此视为进行清除操作
     * getWidth() 得到控件的宽度
     * event.getX() 抬起时的坐标（改坐标是相对于控件本身而言）
     * getTotalPaddingRight() clean的图标左边缘至控件右边缘的距离
     * getPaddingRight() clean的图标右边缘至控件右边缘的距离
     * 于是：
     * event.getX() > (getWidth() - getTotalPaddingRight())  ====> 判断是否大于clean的图标左边缘至控件左边缘的距离
     * event.getX() < (getWidth() - getPaddingRight())  ====> 判断是否小于clean的图标右边缘至控件左边缘的距离
     * 以上两个条件同时满足，则判定 手指抬起的位置在clean的图标的区域，此时我们将此视为进行清除操作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Example: with width 300, right padding 20 and a total right padding of 60
                // (padding plus icon and drawable padding), a release at x between 240 and 280
                // counts as a tap on the icon.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    // The event still goes to super below, so normal cursor and focus handling
                    // also runs.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 创建摇晃Animation
     */
    private Animation createShakeAnimation(int cycles) {
        Animation shake = new TranslateAnimation(0, 10, 0, 0);
        // Zero cycles falls back to shakeCycles, and the interpolator swings the 10 px translate
        // back and forth that many times within the 1000 ms.
        shake.setInterpolator(new CycleInterpolator(cycles == 0 ? shakeCycles : cycles));
        shake.setDuration(1000);
        return shake;
    }

}
