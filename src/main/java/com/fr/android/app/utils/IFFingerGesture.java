/*
 * Tracks one touch path and reports whether it stays within a downward movement limit. The first
 * setEvent fixes the start point, and later calls update the end point and return false once the
 * finger has moved down further than the threshold. After that trip the state is reset but the
 * threshold is raised to 30000, so later moves keep returning true until reset() is called again
 * and restores the constructor length.
 */
package com.fr.android.app.utils;

public class IFFingerGesture {

	private static final String DEBUG_TAG = "IFFingerGesture";
	private float startPointX;
	private float startPointY;
	private float endPointX;
	private float endPointY;
	private int MIN_MOVE_LENGTH = 10;
	private int defaultLength = 10;
	private static final int MIN_LENGTH = 30000;

	private boolean isThreeFingerSuccess;
	private boolean isProbablyThreeFinger;

	public IFFingerGesture() {
		reset();
	}

	public IFFingerGesture(int l) {
		this.defaultLength = l;
		reset();
	}

	public boolean setEvent(float x, float y) {
		if (isThreeFingerSuccess) {
			return true;
		}

		// A start of exactly (0, 0) counts as unset, so a touch at that point is taken again as a
		// start.
		if (startPointX == 0 && startPointY == 0) {
			startPointX = x;
			startPointY = y;
			toString();
			return true;
		}

		endPointX = x;
		endPointY = y;

		toString();
		return checkMove();
	}

	public void reset() {
		this.startPointX = 0;
		this.startPointY = 0;
		this.endPointX = 0;
		this.endPointY = 0;
		this.MIN_MOVE_LENGTH = defaultLength;
		this.isThreeFingerSuccess = false;
		this.isProbablyThreeFinger = false;
	}

	private boolean checkMove() {
		// Only downward travel counts: with threshold 10, start y 100 and end y 115 give 15 > 10
		// and return false, while any upward move returns true.
		if (endPointY - startPointY > MIN_MOVE_LENGTH) {
			reset();
			MIN_MOVE_LENGTH = MIN_LENGTH ;
			return false;
		} 
		return true;
	}

	@Override
	public String toString() {
		String string = "startPointX:" + startPointX + ";" + "startPointY:"
				+ startPointY + ";" + "endPointX:" + endPointX + ";"
				+ "endPointY:" + endPointY + ";";
		return string;

	}

	public float getStartPointX() {
		return startPointX;
	}

	public void setStartPointX(float startPointX) {
		this.startPointX = startPointX;
	}

	public float getStartPointY() {
		return startPointY;
	}

	public void setStartPointY(float startPointY) {
		this.startPointY = startPointY;
	}

	public float getEndPointX() {
		return endPointX;
	}

	public void setEndPointX(float endPointX) {
		this.endPointX = endPointX;
	}

	public float getEndPointY() {
		return endPointY;
	}

	public void setEndPointY(float endPointY) {
		this.endPointY = endPointY;
	}

	public boolean isThreeFingerSuccess() {
		return isThreeFingerSuccess;
	}

	public void setThreeFingerSuccess(boolean isThreeFingerSuccess) {
		this.isThreeFingerSuccess = isThreeFingerSuccess;
	}

	public boolean isProbablyThreeFinger() {
		return isProbablyThreeFinger;
	}

	public void setProbablyThreeFinger(boolean isProbablyThreeFinger) {
		this.isProbablyThreeFinger = isProbablyThreeFinger;
	}
}
