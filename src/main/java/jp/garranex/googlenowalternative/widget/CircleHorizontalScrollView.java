/*
 * Lays out icon-and-label items in a horizontally scrolling row so that they trace a circular arc
 * across the screen, highest at the centre and dropping towards the edges. Each added item is
 * inflated into an inner horizontal LinearLayout, and then every visible child's bottom padding is
 * recomputed from its on-screen centre. The same recomputation runs on each onDraw, so the arc
 * follows scrolling. The hosting Context must implement OnClickListener, or the casts throw
 * ClassCastException.
 */
package jp.garranex.googlenowalternative.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.garranex.googlenowalternative.R;

public class CircleHorizontalScrollView extends HorizontalScrollView{
    private LinearLayout layout;
    private int radius, myBottom, screenW;
    /**
     * Stays -1 until the first item is added, then holds that item's left padding, which is reused
     * as the left, top and right padding of every item.
     */
    private int defPadding = -1;

    public CircleHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }
    public CircleHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CircleHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初期化処理
     * @param context 親のコンテキスト
     */
    private void init(Context context){
        final DisplayMetrics metrics=new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenW=metrics.widthPixels;
        // Default arc radius is three fifths of the screen width, so it exceeds half the width and
        // the circle spans the whole screen.
        radius=metrics.widthPixels*3/5;
        myBottom=metrics.heightPixels/2-100;

        layout=new LinearLayout(context);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        layout.setMinimumWidth(screenW);
        layout.setOnClickListener((OnClickListener)context);
        super.addView(layout);
    }

    /**
     * 高さのセット
     * @param _myBottom 下側paddingの基準値
     */
    public void setMyBottom(int _myBottom){
        myBottom=_myBottom;
    }

    /**
     * 半径のセット
     * @param r 半径
     */
    public void setRadius(int r){
        radius=r;
    }

    /**
     * 同様のレイアウトを追加
     * @param icon アイコン
     * @param charSequence ラベル
     * @return 追加したレイアウト
     */
    public View addView(Drawable icon, CharSequence charSequence){
        final View v= LayoutInflater.from(getContext()).inflate(R.layout.fragment_grid_list_item,null);
        ((ImageView)v.findViewById(R.id.icon)).setImageDrawable(icon);
        v.findViewById(R.id.icon).setOnClickListener((OnClickListener)getContext());
        ((TextView)v.findViewById(R.id.label)).setText(charSequence);
        v.findViewById(R.id.label).setOnClickListener((OnClickListener)getContext());
        v.setOnClickListener((OnClickListener)getContext());
        layout.addView(v);
        // Captured before setAllCirclePadding overwrites any padding, so the layout's own value is
        // kept.
        if(defPadding<0)defPadding=v.getPaddingLeft();
        setAllCirclePadding();
        return v;
    }

    /**
     * すべてのレイアウトに対しpaddingを変更する
     */
    private void setAllCirclePadding(){
        final int count=layout.getChildCount();
        final int scrollOff=computeHorizontalScrollOffset();
        for(int i=0;i<count;i++){
            final View v=layout.getChildAt(i);
            // Converts the child's content position into a screen x by subtracting the current
            // scroll offset.
            float left=v.getX()-scrollOff;
            // Only children at least partly on screen are repadded; items off screen keep their
            // old padding until scrolled into view.
            if(v.getWidth()+left>0&&left<screenW)v.setPadding(defPadding,defPadding, defPadding,myBottom-getIndent(v.getWidth()/2+left));
        }
    }

    /**
     * 必要な字下げを返す
     * @param x 字下げを求める位置
     * @return 字下げ量
     */
    private int getIndent(float x){
        // Drop of a circle of this radius below its top, at distance x from screen centre; e.g.
        // screenW 1000, radius 600, x 0 gives 600-√110000, so 268. If the distance exceeds the
        // radius, sqrt yields NaN and the int cast gives 0.
        return (int)(radius-Math.sqrt(radius*radius-((screenW/2)-x)*(screenW/2-x)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding must be updated before the superclass draws so the current frame uses the new
        // scroll position.
        setAllCirclePadding();
        super.onDraw(canvas);
    }
}
