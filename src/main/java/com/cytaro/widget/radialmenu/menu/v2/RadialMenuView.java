/*
 * Draws a ring-shaped pie menu centred near a touch point, plus an optional full-width bar for one
 * extra item along the top or bottom edge. show() clamps the centre through setLoc, precomputes
 * wedge paths and icon rectangles in calctureDraw, then makes the view visible, and onDraw paints
 * from those cached arrays. gestureHandler sends move events to preEvent, which tracks the
 * highlighted wedge or bar and updates the two label views, and sends up events to handleEvent,
 * which fires the chosen item's click listener. The methods share the ring centre (mWidth,
 * mHeight), the selected index, the bar-hover flags, isLabelTop and the cached view size.
 */
package com.cytaro.widget.radialmenu.menu.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Class RadialMenu which draws the Menu on the Widget.
 */
public class RadialMenuView extends View {
	/* For Pie Menu */
	/** The menu content. */
	private ArrayList<RadialMenuItem> mRadialMenuContent = new ArrayList<RadialMenuItem>(0);
	/**
	 * Item shown in the edge bar; when null, no bar is drawn or hit-tested and setLoc reserves no
	 * space for it.
	 */
	private RadialMenuItem otherMenuContent = null;
	
	/** The m width. */
	float mWidth = -1;
	
	/** The m height. */
	float mHeight = -1;
	/**
	 * mRadius is the mid-line of the ring band and mThickness its width, so with radius 100 and
	 * thickness 60 the band runs from 70 to 130.
	 */
	float mThickness;
	float mRadius;
	float borderWidth = 2 ;
	float innerRadius;
	float outerRadius;
	/**
	 * Horizontal clearance kept between the ring and the view edges in setLoc; initSetPaint adds
	 * twice the extra thickness of a selected wedge, e.g. thickness 60 gives 64.5 - 60 = 4.5, so 9
	 * is added.
	 */
	int tapMargin;
	int iconWidth;
	TextView labelTop = null;
	TextView labelBottom = null;
	/**
	 * True when the label shows above the ring and the edge bar sits at the bottom; setLoc sets it
	 * false to swap both.
	 */
	boolean isLabelTop = true;

	/**
	 * Index of the highlighted wedge, or -1 for none; onDoDraw uses it to choose the wider path
	 * and the selected paint.
	 */
	int selected = -1;
	private Paint mBgPaint = new Paint();
	private Paint mTextPaint = new Paint();
	private Paint mSelectedPaint = new Paint();
	private Paint mBorderPaint = new Paint();
	
	private Paint mSelectedOtherPaint = new Paint();
	private Paint mBgOtherPaint = new Paint();
	// Setting Mode
	boolean isSettingMode = false;
	/**
	 * setLoc only repositions while this is true; gestureHandler sets it back on ACTION_UP.
	 */
	boolean isFirstMove = true;
	boolean isOnOtherIcon = false;
	/**
	 * Bar-hover state as of the last label update, compared in preEvent to detect a change.
	 */
	boolean isBeforeOnOtherIcon = false;

	private float strokeWidth = 0;
	private float strokeSelectWidth = 0;
	private float itemSize = 0;
	/**
	 * Per-item bitmap source and on-screen destination rectangles, filled by calctureDraw.
	 */
	private Rect[] iconSrcRects = null;
	private Rect[] iconDstRects  = null;

	private Rect otherIconSrcRect  = null;
	private Rect otherIconDstRect  = null;
	private Rect otherBarRect  = null;
	
	/**
	 * Normal and enlarged (selected) wedge outlines per item, rebuilt on every show().
	 */
	private Path[] itemPaths = null;
	private Path[] itemSelectPaths = null;
	/**
	 * Cached view size; 0 means not yet known, see getNowWidth and getNowHeight.
	 */
	private int nowW = 0;
	private int nowH = 0;

	/** The m helper functions. */
	private RadialMenuHelperFunctions mHelperFunctions = new RadialMenuHelperFunctions();
	
	/**
	 * Instantiates a new radial menu.
	 *
	 * @param context the context
	 * @param rd the renderer holding the menu settings
	 */
	public RadialMenuView(Context context, RadialMenuRenderer rd) {
		super(context);
		mRadialMenuContent = rd.getRadialMenuContent();
		otherMenuContent = rd.getOtherMenuContent();
		mThickness = rd.getMenuThickness();
		mRadius = rd.getRadius();
		borderWidth = rd.getBorder();
		// Inner and outer edges of the band, used for hit-testing touches and placing icons.
		innerRadius = mRadius - mThickness / 2;
		outerRadius = mRadius + mThickness / 2;
		iconWidth = rd.getIconWidth();

		labelTop = rd.getLabelTop();
		labelBottom = rd.getLabelBottom();
		isSettingMode = rd.isSettingMode();
		tapMargin = rd.getTapMargin();

		// Starts hidden, together with its labels, until show() is called.
		hide();
		initSetPaint(rd);
		this.setFocusable(true);
	}
	
	
	/**
	 * lockCanvas can return null, in which case nothing is drawn or posted.
	 */
	private void doDraw(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			try {
				onDoDraw(canvas);
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Inits the set paint.
	 */
	private void initSetPaint(RadialMenuRenderer rd) {
		strokeWidth = rd.getMenuThickness();
		// Selected wedges are 7.5% thicker than normal ones; calctureDraw derives its padding from
		// this difference.
		strokeSelectWidth = rd.getMenuThickness() * 1.075f;
		// Background circle color
		mBgPaint.setColor(rd.getMenuBackgroundColor());
		mBgPaint.setAntiAlias(true);

		mBgOtherPaint.setColor(rd.getMenuBackgroundColor());
		mBgOtherPaint.setAntiAlias(true);

		// Selected Menu Highlight color
		mSelectedPaint.setColor(rd.getMenuSelectedColor());
		mSelectedPaint.setAntiAlias(true);

		// selected border
		tapMargin = (int) (tapMargin + ((rd.getMenuThickness() * 1.075f) - rd.getMenuThickness()) * 2);
		
		mSelectedOtherPaint.setColor(rd.getMenuSelectedColor());
		mSelectedOtherPaint.setAntiAlias(true);
		
		// inner border
		mBorderPaint.setColor(Color.TRANSPARENT);
		mBorderPaint.setStrokeWidth(borderWidth);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		// Text Color and Size
		mTextPaint.setColor(rd.getMenuTextColor());
		// Text size is half the ring thickness.
		mTextPaint.setTextSize(rd.getMenuThickness() / 2f);
		mTextPaint.setAntiAlias(true);

	}

	/**
	 * Sets the location of the menu.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void setLoc(float x, float y) {
		// Example with radius 100, thickness 60, tapMargin 9 and iconWidth 48: x is clamped to
		// [139, width - 139]; if y is below 130 plus the label height, y becomes 130 and the label
		// moves below the ring.
		if (isFirstMove) {
			isLabelTop = true;
			int labelHeight = 0;
			if(labelTop != null){
				labelHeight = labelTop.getMeasuredHeight() ;
			}
			int otherMenuHeight = 0 ;
			if(otherMenuContent != null){
				// Same height as the bar built in calctureDraw: icon plus a quarter, 60 for a 48
				// px icon.
				otherMenuHeight = iconWidth + iconWidth / 4 ;
			}
			
			if(x < mRadius + mThickness / 2 + tapMargin){
				x = mRadius + mThickness / 2 + tapMargin ;
			} else if(x > getNowWidth() - ((mRadius + mThickness / 2) + tapMargin)){
				x = getNowWidth() - ((mRadius + mThickness / 2) + tapMargin) ;
			}
			
			if(y < mRadius + mThickness / 2 + labelHeight){
				y = mRadius + mThickness / 2 ;
				isLabelTop = false ;
			} else if(y > getNowHeight() - (mRadius + mThickness / 2)){
				y = getNowHeight() - (mRadius + mThickness / 2);
			}
			// Keeps the ring clear of the bar, which sits on the side opposite the label, e.g. y
			// at most height - 190 in the example above.
			if(isLabelTop){
				if(y > getNowHeight() - (mRadius + mThickness / 2) - otherMenuHeight){
					y = getNowHeight() - (mRadius + mThickness / 2) - otherMenuHeight;
				}
			} else {
				if(y < mRadius + mThickness / 2 + otherMenuHeight){
					y = mRadius + mThickness / 2 + otherMenuHeight ;
				}
			}
			
			// The clamped centre replaces the raw point that show() stored.
			mWidth = x;
			mHeight = y;
			isFirstMove = false;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		onDoDraw(canvas);

	}
	
	float[] endTouch;

	/**
	 * Splits the circle evenly with item 0 centred straight up. With 4 items each slice is 90
	 * degrees: item 0 starts at -90 - 45 + 0.5 = -134.5 and sweeps 89.5, ending at -45.
	 */
	private void calctureDraw() {
		float pieDiff = 0.5f;
		// Stored as a float so 360 / itemSize is floating-point division.
		itemSize = mRadialMenuContent.size();
		double angle = Math.PI * 2 / itemSize;
		double angleOffset = Math.PI * 3 / 2 - angle / 2;
		// Half the extra selected thickness; the selected outer rectangle grows by twice this on
		// every side.
		float padding = (strokeSelectWidth - strokeWidth) / 2;
		iconSrcRects = new Rect[mRadialMenuContent.size()] ;
		iconDstRects = new Rect[mRadialMenuContent.size()] ;
		
		RectF borderOutRect;
		borderOutRect = new RectF();
		borderOutRect.set(mWidth - mRadius - mThickness / 2, mHeight
				- mRadius - mThickness / 2, mWidth + mRadius + mThickness
				/ 2, mHeight + mRadius + mThickness / 2);

		RectF borderOutSelectRect;
		borderOutSelectRect = new RectF();
		borderOutSelectRect.set(mWidth - mRadius - padding * 2 - mThickness
				/ 2, mHeight - mRadius - padding * 2 - mThickness / 2, mWidth
				+ mRadius + padding * 2 + mThickness / 2, mHeight + mRadius
				+ padding * 2 + mThickness / 2);

		RectF borderInRect;
		borderInRect = new RectF();
		// Bounds of the inner edge of the band, at radius mRadius - mThickness / 2.
		borderInRect.set(mWidth - mRadius + mThickness / 2, mHeight - mRadius
				+ mThickness / 2, mWidth + mRadius - mThickness / 2, mHeight
				+ mRadius - mThickness / 2);
		
		this.itemPaths = new Path[this.mRadialMenuContent.size()]; 
		this.itemSelectPaths = new Path[this.mRadialMenuContent.size()]; 
		
		for (int i = 0; i < this.mRadialMenuContent.size(); i++) {
			// pieDiff trims half a degree from each wedge start, leaving a visible gap between
			// neighbours.
			float startAngle = (-90f + 360 / itemSize * i - 360 / itemSize / 2) + pieDiff;
			float sweepAngle = (360 / itemSize) - pieDiff;

			this.itemPaths[i] = new Path() ;
			// The outer arc starts a new contour, and the inner arc is traced backwards so that
			// close() yields one closed band segment.
			this.itemPaths[i].arcTo(borderOutRect, startAngle,sweepAngle, true);
			this.itemPaths[i].arcTo(borderInRect, startAngle + sweepAngle, -sweepAngle);
			this.itemPaths[i].close();
			
			this.itemSelectPaths[i] = new Path() ;
			this.itemSelectPaths[i].arcTo(borderOutSelectRect, startAngle,sweepAngle, true);
			this.itemSelectPaths[i].arcTo(borderInRect, startAngle + sweepAngle, -sweepAngle);
			this.itemSelectPaths[i].close();


			// Icon angle works out to 270 degrees plus i slices, matching the wedge centre; the
			// point is on the band's mid-radius, shifted by half the icon to give its top-left
			// corner.
			float itemMiddleX = (float) (Math.cos(i * angle + angle / 2f + angleOffset) * (outerRadius + innerRadius) / 2) + mWidth - iconWidth / 2f;
			float itemMiddleY = (float) (Math.sin(i * angle + angle / 2f + angleOffset) * (outerRadius + innerRadius) / 2) + mHeight - iconWidth / 2f;
			
			// 描画時の座標をあらかじめ計算しておく
			iconSrcRects[i] =  new Rect() ;
			// Items without an icon keep an empty source rectangle, and onDoDraw skips their
			// bitmap.
			if(mRadialMenuContent.get(i).getIcon() != null){
				iconSrcRects[i].set(0, 0,mRadialMenuContent.get(i).getIcon().getWidth(),mRadialMenuContent.get(i).getIcon().getHeight()) ;
			}
			
			iconDstRects[i] =  new Rect() ;
			iconDstRects[i].set((int) itemMiddleX, (int) itemMiddleY, (int) (iconWidth + itemMiddleX), (int) (iconWidth + itemMiddleY));
		}
		
		// other
		if(this.otherMenuContent != null){
			this.otherIconSrcRect = new Rect() ;
			this.otherIconDstRect = new Rect() ;
			this.otherBarRect = new Rect() ;
			int margin = iconWidth/4 ;
			if(isLabelTop){
				otherIconSrcRect.set(0, 0, otherMenuContent.getIcon().getWidth(), otherMenuContent.getIcon().getHeight()) ;
				otherIconDstRect.set((getNowWidth() - iconWidth) /2, getNowHeight() - iconWidth - margin/2, (getNowWidth() - iconWidth) /2 + iconWidth , getNowHeight()  - margin/2) ;				
				otherBarRect.set(0, getNowHeight() - iconWidth - margin , getNowWidth() , getNowHeight()) ;
			} else {
				otherIconSrcRect.set(0, 0, otherMenuContent.getIcon().getWidth(), otherMenuContent.getIcon().getHeight()) ;
				otherIconDstRect.set((getNowWidth() - iconWidth) /2, margin/2, (getNowWidth() - iconWidth) /2 + iconWidth , margin/2 + iconWidth) ;
				otherBarRect.set(0, 0 , getNowWidth() , iconWidth + margin) ;
			}
		}
	
	}

	/**
	 * Exceptions are logged instead of thrown, so a failure stops drawing for that frame only;
	 * synchronized on this view.
	 */
	private synchronized void onDoDraw(Canvas canvas) {
		try {
			for (int i = 0; i < itemSize; i++) {
				boolean isSelectedPie = false;
				if (selected == i) {
					isSelectedPie = true;

				} else {
					isSelectedPie = false;
				}
				String nameStr = this.mRadialMenuContent.get(i).getMenuName();
				// Items with an empty name are left as gaps except in setting mode.
				if(this.isSettingMode || (nameStr != null && nameStr.length() > 0)){
					// Paint each pie item
					canvas.drawPath(isSelectedPie ? this.itemSelectPaths[i] : this.itemPaths[i], isSelectedPie ? mSelectedPaint : mBgPaint);
					if(this.mRadialMenuContent.get(i).getIcon() != null){
						canvas.drawBitmap(mRadialMenuContent.get(i).getIcon(), this.iconSrcRects[i], this.iconDstRects[i], null);
					}
				}
			}
			// Bar background switches to the selected colour while the finger hovers over it.
			if(this.otherMenuContent != null){
				if(isOnOtherIcon){
					canvas.drawRect(otherBarRect, this.mSelectedOtherPaint) ;
				} else {
					canvas.drawRect(otherBarRect, this.mBgOtherPaint) ;
				}
				canvas.drawBitmap(otherMenuContent.getIcon(), otherIconSrcRect, otherIconDstRect, null);
			}
		} catch (Exception e) {
			Log.d("Habit Browser", "", e);
		}
	}

	/**
	 * Handles the selection of a pie item.
	 *
	 * @param index the index
	 * @return true, if successful
	 */
	private boolean handleEvent(int index) {

		// Exceptions serve as control flow: index -1 or a HOLLOW item jumps to the catch block. An
		// index equal to the item count wraps to 0.
		try {
			/* Handle the clicked part of the PIE and invoke the Call back part */
			if (index == mRadialMenuContent.size()) {
				index = 0;
			}
			else if(index == -1) {
				selected = -1 ;
				throw new Exception();
			}
			// A HOLLOW item cannot be chosen; the selection is cleared and the catch decides the
			// outcome.
			if (mRadialMenuContent.get(index).getMenuName()
					.equals("HOLLOW")) {
				selected = -1;
				invalidater();
				throw new Exception();
			}
			
			// The listener receives the slot index of the chosen wedge.
			if (mRadialMenuContent.get(index).getOnRadailMenuClick() != null) {
				mRadialMenuContent.get(index)
						.getOnRadailMenuClick().onRadailMenuClickedListener(index);
			}

			selected = -1;
			invalidater();
			return true;
		} catch (Exception e) {
			// With no wedge chosen, an active bar hover fires the bar item's listener with -1 and
			// clears both hover flags; otherwise false is returned.
			if (isOnOtherIcon) {
				isOnOtherIcon = false;
				isBeforeOnOtherIcon = false;
				otherMenuContent.getOnRadailMenuClick().onRadailMenuClickedListener(-1);
				invalidater();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Public entry point that lets other code request a redraw.
	 */
	public void invalidater(){
		invalidate();
	}
	
	/**
	 * Last index preEvent handled; show() resets it to -1 so the first move of each showing is
	 * processed.
	 */
	int lastIndex = -1;
	/**
	 * A repeated index throws to the catch block, which returns when neither selection nor bar
	 * hover changed; the finally block still runs but then does nothing.
	 */
	private void preEvent(int index){
		int preselected = this.selected;
		try {
			// The wrapped index skips the repeat check.
			if (index == mRadialMenuContent.size()) {
				index = 0;
			} else if(lastIndex == index){
				throw new Exception();
			}
			lastIndex = index;

			if(index == -1){
				selected = -1 ;
				throw new Exception();
			}

			if (mRadialMenuContent.get(index).getMenuName().equals("HOLLOW")) {
				selected = -1;
				throw new Exception();
			}
			selected = index;
		} catch (Exception e) {
			if (preselected == selected && isBeforeOnOtherIcon == isOnOtherIcon) {
				return;
			}
		} finally {
			// Update the labels only when the highlighted item has changed
			if (preselected != selected || isBeforeOnOtherIcon != isOnOtherIcon) {
				// Labels change only when both views exist; both get the same text and isLabelTop
				// decides which one is visible.
				if(this.labelTop != null && this.labelBottom != null){
					if (selected > -1) {
						String name = mRadialMenuContent.get(selected)
								.getMenuName();
						if(name == null || name.length() == 0){
							this.labelTop.setVisibility(View.GONE) ;
							this.labelBottom.setVisibility(View.GONE) ;
						} else {
							if (isLabelTop) {
								this.labelTop.setVisibility(View.VISIBLE) ;
								this.labelBottom.setVisibility(View.GONE) ;
							} else {
								this.labelTop.setVisibility(View.GONE) ;
								this.labelBottom.setVisibility(View.VISIBLE) ;
							}
							this.labelTop.setText(name);
							this.labelBottom.setText(name);
						}
					} else {
						// With no wedge highlighted, the bar item's name is shown while hovering
						// over the bar; otherwise both labels are hidden.
						if(isOnOtherIcon){
							String name = otherMenuContent
									.getMenuName();
							if(name == null || name.length() == 0){
								this.labelTop.setVisibility(View.GONE) ;
								this.labelBottom.setVisibility(View.GONE) ;
							} else {
								if (isLabelTop) {
									this.labelTop.setVisibility(View.VISIBLE) ;
									this.labelBottom.setVisibility(View.GONE) ;
								} else {
									this.labelTop.setVisibility(View.GONE) ;
									this.labelBottom.setVisibility(View.VISIBLE) ;
								}
								this.labelTop.setText(name);
								this.labelBottom.setText(name);
							}
						} else {
							this.labelTop.setVisibility(View.GONE) ;
							this.labelBottom.setVisibility(View.GONE) ;
						}
					}
				}
				// Records the hover state for the next comparison and redraws the highlight.
				isBeforeOnOtherIcon = isOnOtherIcon;
				invalidater();
			}
		}
	}
	/**
	 * Gesture handler.
	 *
	 * @param event the event
	 * @param result the result returned when the event is not an up event
	 * @return true, if the event was handled
	 */
	public boolean gestureHandler(MotionEvent event, boolean result) {
		// While invisible, events are ignored and result is returned unchanged.
		if (getVisibility() == INVISIBLE) {
		} else {
			// On lift the menu is hidden and isFirstMove reset; a lift inside the band picks the
			// wedge under the finger, anywhere else passes -1, which only fires the bar item if it
			// was hovered.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				isFirstMove = true;
				// Local variable that shadows the selected field.
				int selected = -1;
				endTouch = new float[] { event.getX(), event.getY() };

				double distance = mHelperFunctions.distance(mWidth, mHeight, endTouch[0],
						endTouch[1]);
				// Strict comparisons: a touch exactly on either radius counts as outside the band.
				if (distance > innerRadius && distance < outerRadius) {
					hide();
					selected = (int) mHelperFunctions.angle(mWidth, mHeight, endTouch[0],
							endTouch[1], true, mRadialMenuContent.size());
					result = handleEvent(selected);
				} else {

					/* Code to hide the RadialMenu on touching outside */
					hide();
					result = handleEvent(-1);
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
				// On move, the band is hit-tested first and the bar only when no wedge is under
				// the finger.
				endTouch = new float[] { event.getX(), event.getY() };
				int selected = -1;
				double distance = mHelperFunctions.distance(mWidth, mHeight,
						endTouch[0], endTouch[1]);
				if (distance > innerRadius && distance < outerRadius) {
					selected = (int) mHelperFunctions.angle(mWidth, mHeight,
							endTouch[0], endTouch[1], true,
							mRadialMenuContent.size());
				}
				if (selected == -1) {
					if(this.otherMenuContent != null){
						this.isOnOtherIcon = false;
						// The hit band matches the bar's height: at the bottom when the label is
						// above, at the top otherwise.
						if (isLabelTop) {
							// The hit band matches the height of otherBarRect. With iconWidth 48 it
							// is the 60 px strip at the bottom, or at the top when the label is
							// below.
							if (this.endTouch[1] >= getNowHeight()
									- this.iconWidth - iconWidth / 4) {
								this.isOnOtherIcon = true;
							}
						} else {
							if (this.endTouch[1] <= iconWidth + iconWidth / 4) {
								this.isOnOtherIcon = true;
							}
						}
					}
				} else {
					// A wedge under the finger takes precedence over the bar.
					this.isOnOtherIcon = false;
				}

				preEvent(selected);
			}
		}
		return result;
	}

	/**
	 * Uses the same hit-test as ACTION_UP but neither hides the menu nor resets isFirstMove.
	 */
	public boolean click(float x,float y) {
		endTouch = new float[] { x,y };

		int selected = -1;
		double distance = mHelperFunctions.distance(mWidth, mHeight, endTouch[0],
				endTouch[1]);
		if (distance > innerRadius && distance < outerRadius) {
			selected = (int) mHelperFunctions.angle(mWidth, mHeight, endTouch[0],
					endTouch[1], true, mRadialMenuContent.size());
			return handleEvent(selected);
		} else {
			return handleEvent(-1);
		}
	}

	/**
	 * Shows the Menu.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void show(float x, float y) {
		// The raw point is stored first; setLoc replaces it only when isFirstMove is set.
		// calctureDraw must follow setLoc because the geometry depends on the final centre and
		// isLabelTop.
		mWidth = x;
		mHeight = y;
		lastIndex = -1;
		setLoc(x, y);
		calctureDraw();
		setVisibility(View.VISIBLE);
		invalidater();
	}

	/**
	 * Hides the Menu.
	 */
	public void hide() {
		// Labels are hidden only when both exist.
		setVisibility(View.INVISIBLE);
		if(this.labelTop != null && this.labelBottom != null){
			labelTop.setVisibility(View.GONE);
			labelBottom.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cached for getNowWidth and getNowHeight, which setLoc and calctureDraw use for clamping
		// and bar placement.
		nowW = w ;
		nowH = h ;
		super.onSizeChanged(w, h, oldw, oldh);
	}


	/**
	 * Falls back to the view's own width, then to the parent's width; any positive result is
	 * cached, and 0 means no width is known yet.
	 */
	private int getNowWidth(){
		if(nowW > 0){
			return nowW ;
		}else{
			nowW = this.getWidth() ;
			if(nowW > 0){
				return nowW ;
			} else {
				ViewParent parent = this.getParent() ;
				if(parent instanceof View){
					nowW = ((View)parent).getWidth() ;
				}
				return nowW ;
			}
		}
	}
	
	/**
	 * Same fallback as getNowWidth, re-queried while the cached height is 0.
	 */
	private int getNowHeight(){
		if(nowH == 0){
			nowH = this.getHeight() ;
			if(nowH > 0){
				return nowH ;
			} else {
				ViewParent parent = this.getParent() ;
				if(parent instanceof View){
					nowH = ((View)parent).getHeight() ;
				}
				return nowH ;
			}
		}
		return nowH ;
	}
}
