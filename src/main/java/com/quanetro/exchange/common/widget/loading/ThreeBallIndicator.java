package com.quanetro.exchange.common.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Animates three balls along the horizontal centre line. Each ball's x coordinate is driven by its
 * own endlessly repeating 1500 ms linear ValueAnimator, whose update listener stores the value and
 * requests a redraw. draw reads those stored positions, orders the balls by which side of the
 * centre they are on and paints them as circles of radius width/10 at half the height.
 */
public class ThreeBallIndicator extends Indicator {
	float[] translateX = new float[3];
	float[] translateY = new float[3];

	/**
	 * Slot 0 holds a ball right of the centre, slot 1 a ball at the centre and slot 2 a ball left
	 * of it; they are painted in that order, so the left ball ends up on top. -1 marks an empty
	 * slot.
	 */
	int[] drawQueue = new int[] {-1,-1,-1};
	@Override
	public void draw(Canvas canvas, Paint paint) {
		float centerX = getWidth()/2;
		// If two balls are on the same side, the higher index overwrites the slot and the other
		// ball is not drawn that frame.
		for(int index = 0; index<3; index++){
			if(translateX[index]<centerX){
				drawQueue[2] = index;
				
			}else if(translateX[index] == centerX){
				drawQueue[1] = index;
			}else if(translateX[index] > centerX){
				drawQueue[0] = index;
			}
		}
		
		for(int i=0;i<drawQueue.length;i++){
			if(drawQueue[i] == 0){
				paint.setColor(Color.BLUE);
			}else if(drawQueue[i] == 1){
				paint.setColor(Color.RED);
			}else if(drawQueue[i] == 2){
				paint.setColor(Color.GREEN);
			}
			if(drawQueue[i] >=0 && drawQueue[i] <=2 ){
				// A ball sitting exactly on an end keyframe, width/6 or 5*width/6, is skipped for
				// that frame.
				if(getWidth()/6 == translateX[drawQueue[i]] || getWidth()*5/6 == translateX[drawQueue[i]]){
					continue;
				}
				canvas.save();
				canvas.translate(translateX[drawQueue[i]], getHeight() / 2);
				canvas.drawCircle(0, 0, getWidth() / 10, paint);
				canvas.restore();
			}
		}
		// The slots are reset so that positions from this frame do not carry into the next.
		drawQueue[0] = -1;
		drawQueue[1] = -1;
		drawQueue[2] = -1;


	}

	@Override
	public ArrayList<ValueAnimator> onCreateAnimators() {
		ArrayList<ValueAnimator> animators = new ArrayList<>();
		// The integer division happens first: with width 300, startX is 50, the centre is 150 and
		// the far end is 250.
		final Float startX = getWidth() / 6 * 1f;
		final Float startY = getWidth() / 6 * 1f;
		//前两个值一样时，在一个体位置重叠
		for (int i = 0; i < 3; i++) {
			final int index = i;
			
			ValueAnimator translateXAnim = ValueAnimator.ofFloat(startX, getWidth() / 2 * 1f, getWidth() / 2 * 1f, getWidth() / 2 * 1f, getWidth() - startX, getWidth() / 2 * 1f);
			if (i == 0) {
				// Seven keyframes give six 250 ms segments. For ball 0 at width 300 they are 50,
				// 150, 150, 150, 250, 150, 50.
				translateXAnim = ValueAnimator.ofFloat( startX, getWidth() / 2 * 1f,getWidth() / 2 * 1f, getWidth() / 2 * 1f, getWidth() - startX, getWidth() / 2 * 1f,  startX);

			}
			
			if (i == 1) {
				translateXAnim = ValueAnimator.ofFloat( getWidth() / 2 * 1f,getWidth() / 2 * 1f, getWidth() - startX, getWidth() / 2 * 1f, startX, getWidth() / 2 * 1f,  getWidth() / 2 * 1f);
			}
			if (i == 2) {
				translateXAnim = ValueAnimator.ofFloat( getWidth() - startX, getWidth() / 2 * 1f, startX,  getWidth() / 2 * 1f,  getWidth() / 2 * 1f, getWidth() / 2 * 1f, getWidth() - startX );
			}
			
			// 1.5S 的周期，三个圆各自的关键帧不同
			translateXAnim.setDuration((1500 ));
			translateXAnim.setInterpolator(new LinearInterpolator());
			translateXAnim.setRepeatCount(ValueAnimator.INFINITE);
			addUpdateListener(translateXAnim, new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					translateX[index] = (Float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			animators.add(translateXAnim);

		}
		return animators;
	}
}
