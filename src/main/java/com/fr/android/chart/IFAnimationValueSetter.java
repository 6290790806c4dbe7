/*
 * Keeps the shapes being animated and pushes one progress factor to all of them. clearShapes moves
 * the current shapes into a second list, so that dealClearListFactor can later set them to the end
 * value.
 */
package com.fr.android.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置形状
 */
public class IFAnimationValueSetter {
    /**
     * 执行动画的因子 从0增加到1
     */
    public static final float END_ANIMATE_FACTOR = 1.0f;
    private List<IFAnimationSetter> list = new ArrayList <IFAnimationSetter>();
    private List<IFAnimationSetter> clearList;
    private float factor = 0.0f;
    public IFAnimationValueSetter() {
        this.list.clear();
        clearList = new ArrayList<IFAnimationSetter>();
    }

    /**
     * Removing an equal entry first keeps each shape in the list once and moves it to the end.
     */
    public void addShapes(IFAnimationSetter rect) {
        if(list.contains(rect)) {
        	list.remove(list.indexOf(rect));
        }
        list.add(rect);
    }
    
    public void clearShapes() {
    	clearList.clear();
    	for(IFAnimationSetter setter : list) {
    		clearList.add(setter);
    	}
       list.clear();
    }
    
    /**
     * 画其余的图 factor 设为1
     */
    public void dealClearListFactor () {
    	for(IFAnimationSetter cleartSetter : clearList) {
    		cleartSetter.setFactor(END_ANIMATE_FACTOR);
    	}
    }
    
    /**
     * The stored factor uses a 0–100 scale and is divided by 100 for the shapes; for example, 50
     * becomes 0.5, while getFactor still returns 50.
     */
    public void setFactor(float factor){
    	this.factor = factor;
    	for(int i = 0; i < list.size(); i++) {
    		list.get(i).setFactor((float) (factor / 100.0));
    	}
    }
    
    public float getFactor() {
    	return this.factor;
    }
}
