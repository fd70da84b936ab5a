/*
 * Drives a floating Mouse view from messages on a supplied looper. Message 1 prepares and shows
 * the view through its callback. Message 2 hides it, and when the mouse is collapsed it animates
 * the view over 400 ms to the nearer side edge and back inside the vertical screen range. The show
 * and hide steps run only while a callback is set, but the edge snap runs whenever the view is
 * collapsed.
 */
package com.lanrolor.master.control.ui.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivatia.sunlogin.manager.util.DisplayUtils;

@SuppressLint("HandlerLeak")
public final class MouseHandler extends Handler 
{
	public final Mouse mouse;

	public MouseHandler(Mouse mouse, Looper looper) {
		super(looper);
		this.mouse = mouse;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (mouse.callback != null) {
				mouse.prepareShow();
				mouse.callback.onShow();
				mouse.refreshLayout();
			}
			break;
		case 2:
			if(mouse.callback != null){
				mouse.callback.onHide();
				mouse.refreshLayout();
			}

            //自动贴边
            if(mouse.collapsed){
                ObjectAnimator animator = null;
                // Halving the width picks the side: on a 1080 px screen, a translationX of 500 is
                // under 540, so the view slides to 0. Otherwise it slides to the width minus
                // 156dp.
                if(mouse.getTranslationX() < DisplayUtils.getScreenWidth(mouse.getContext())>>1){
                    //靠左贴边
                    animator = ObjectAnimator.ofFloat(mouse,"translationX",0);
                }else{
                    //靠右贴边
                    animator = ObjectAnimator.ofFloat(mouse,"translationX",DisplayUtils.getScreenWidth(mouse.getContext())-DisplayUtils.dp2px(156,mouse.getContext()));
                }
                animator.setDuration(400).start();
                if(mouse.getTranslationY() < 0){
                    animator = ObjectAnimator.ofFloat(mouse,"translationY",0);
                    animator.setDuration(400).start();
                }else if(mouse.getTranslationY() > (DisplayUtils.getScreenHeight(mouse.getContext()) - DisplayUtils.dp2px(156,mouse.getContext()))){
                    animator = ObjectAnimator.ofFloat(mouse,"translationY",DisplayUtils.getScreenHeight(mouse.getContext()) - DisplayUtils.dp2px(156,mouse.getContext()));
                    animator.setDuration(400).start();
                }
            }
			break;
		}
		super.handleMessage(msg);
	}
}
