package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class MouseInputMessage extends Message {

	public static final byte CODE = 0x10;
	
	public static final int COORDINATE_TYPE_RELATIVE = 0;
	public static final int COORDINATE_TYPE_ABSOLUTE = 1;
	public static final int COORDINATE_TYPE_PERCENTAGE = 2;
	
	private final static float PERCENTAGE_COORD_PRECISION = 100000f;
	
	protected static final int FLAG_BUTTON_1 = 0;
	protected static final int FLAG_BUTTON_2 = 1;
	protected static final int FLAG_BUTTON_3 = 2;
	protected static final int FLAG_PERCENTAGE = 6;
	protected static final int FLAG_ABSOLUTE = 7;
	protected static final int FLAG_WHEEL_PIXEL_PRECISION = 5;
	
	protected static final int INDEX_FLAGS = 2;
	protected static final int INDEX_COORD_X = 4;
	protected static final int INDEX_COORD_Y = 8;
	protected static final int INDEX_WHEEL = 12;
	
	MouseInputMessage(byte[] bytes) {
		this.bytes = bytes;
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
	}
	
	/**
	 * Other constructor that initializes the mouse information relative to its current position.
	 * 
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param relativeX
	 * @param relativeY
	 * @param wheel
	 * @param wheelPixelPrecision 
	 */
	MouseInputMessage(boolean button1, boolean button2, boolean button3, 
			int relativeX, int relativeY,
			int wheel, boolean wheelPixelPrecision) {
		super();
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setButton1(button1);
		setButton2(button2);
		setButton3(button3);
		setCoordinateX(relativeX);
		setCoordinateY(relativeY);
		setWheelOffset(wheel);
		setWheelPixelPrecision(wheelPixelPrecision);
	}
	
	/**
	 * Other constructor that initializes the mouse information with percentage coordinates.
	 * 
	 * @param button1
	 * @param button2
	 * @param button3
	 * @param percentageX
	 * @param percentageY
	 * @param wheel
	 * @param wheelPixelPrecision 
	 */
	MouseInputMessage(boolean button1, boolean button2, boolean button3, 
			float percentageX, float percentageY,
			int wheel, boolean wheelPixelPrecision) {
		super();
		bytes[Message.INDEX_CODE] = CODE;
		bytes[Message.INDEX_CODE_MIRROR] = CODE;
		setButton1(button1);
		setButton2(button2);
		setButton3(button3);
		setCoordinateType(COORDINATE_TYPE_PERCENTAGE);
		setPercentageCoordX(percentageX);
		setPercentageCoordY(percentageY);
		setWheelOffset(wheel);
		setWheelPixelPrecision(wheelPixelPrecision);
	}
	
	/**
	 * 
	 * @return Whether or not the first mouse button (left button) is pressed.
	 */
	public boolean getButton1() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_BUTTON_1);
	}
	
	/**
	 * 
	 * @param value If true, sets the first button (left button) to pressed  
	 */
	public void setButton1(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_BUTTON_1);
	}
	
	/**
	 * 
	 * @return Whether or not the second mouse button (middle, or wheel button) is pressed.
	 */
	public boolean getButton2() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_BUTTON_2);
	}
	
	/**
	 * 
	 * @param value If true, sets the second button (middle button) to pressed  
	 */
	public void setButton2(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_BUTTON_2);
	}
	
	/**
	 * 
	 * @return Whether or not the third mouse button (right button) is pressed.
	 */
	public boolean getButton3() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_BUTTON_3);
	}
	
	/**
	 * 
	 * @param value If true, sets the third button (right button) to pressed  
	 */
	public void setButton3(boolean value) {
		ByteUtils.Insert(value, bytes, INDEX_FLAGS, FLAG_BUTTON_3);
	}
	
	/**
	 * 
	 * @return The type of coordinates used in this message (Relative, absolute or percentage).
	 */
	public int getCoordinateType() {
		if (!ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_ABSOLUTE))
			return COORDINATE_TYPE_RELATIVE;
		else if (!ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_PERCENTAGE))
			return COORDINATE_TYPE_ABSOLUTE;
		return COORDINATE_TYPE_PERCENTAGE;
	}
	
	/**
	 * 
	 * @param coordType The type of coordinates used in this message (Relative, absolute or percentage).
	 */
	public void setCoordinateType(int coordType) {
		if (coordType == COORDINATE_TYPE_RELATIVE) {
			ByteUtils.Insert(false, bytes, INDEX_FLAGS, FLAG_ABSOLUTE);
		} else {
			ByteUtils.Insert(true, bytes, INDEX_FLAGS, FLAG_ABSOLUTE);
			ByteUtils.Insert(coordType == COORDINATE_TYPE_PERCENTAGE, bytes, INDEX_FLAGS, FLAG_PERCENTAGE);
		}
	}
	
	/**
	 * 
	 * @return The relative or absolute coordinate, depending on the coordinate type of the message. 
	 */
	public int getCoordinateX() {
		return ByteUtils.FetchInt(bytes, INDEX_COORD_X);
	}
	
	/**
	 * Please note this sets the X value even in case the coordinate type is percentage.
	 * 
	 * @param coordX The relative or absolute coordinate X, depending on the coordinate type of the message.
	 */
	public void setCoordinateX(int coordX) {
		ByteUtils.Insert(coordX, bytes, INDEX_COORD_X);
	}
	
	/**
	 * 
	 * @return The relative or absolute coordinate, depending on the coordinate type of the message. 
	 */
	public int getCoordinateY() {
		return ByteUtils.FetchInt(bytes, INDEX_COORD_Y);
	}
	
	/**
	 * Please note this sets the Y value even in case the coordinate type is percentage.
	 * 
	 * @param coordY The relative or absolute coordinate Y, depending on the coordinate type of the message.
	 */
	public void setCoordinateY(int coordY) {
		ByteUtils.Insert(coordY, bytes, INDEX_COORD_Y);
	}
	
	/**
	 * In case the coordinate type is percentage, this getter returns 
	 * the X coordinate in a percentage form. 
	 * 
	 * @return The coordinate percentage X.
	 */
	public float getPercentageCoordX() {
		return ByteUtils.FetchInt(bytes, INDEX_COORD_X) / PERCENTAGE_COORD_PRECISION;
	}
	
	/**
	 * This setter sets the X coordinate as a percentage. The coordinate type
	 * is not changed.
	 * 
	 * @param percentageCoordX The coordinate percentage X.
	 */
	public void setPercentageCoordX(float percentageCoordX) {
		ByteUtils.Insert((int) (percentageCoordX * PERCENTAGE_COORD_PRECISION), bytes, INDEX_COORD_X);
	}
	
	/**
	 * In case the coordinate type is percentage, this getter returns 
	 * the coordinate Y in a percentage form. 
	 * 
	 * @return The coordinate percentage Y.
	 */
	public float getPercentageCoordY() {
		return ByteUtils.FetchInt(bytes, INDEX_COORD_Y) / PERCENTAGE_COORD_PRECISION;
	}
	
	/**
	 * This setter sets the Y coordinate as a percentage. The coordinate type
	 * is not changed.
	 * 
	 * @param percentageCoordY The coordinate percentage Y.
	 */
	public void setPercentageCoordY(float percentageCoordY) {
		ByteUtils.Insert((int) (percentageCoordY * PERCENTAGE_COORD_PRECISION), bytes, INDEX_COORD_Y);
	}
	
	/**
	 * 
	 * @return The offset moved by the wheel.
	 */
	public int getWheelOffset() {
		return ByteUtils.FetchInt(bytes, INDEX_WHEEL);
	}
	
	/**
	 * 
	 * @param wheelOffset The offset moved by the wheel.
	 */
	public void setWheelOffset(int wheelOffset) {
		ByteUtils.Insert(wheelOffset, bytes, INDEX_WHEEL);
	}
	
	/**
	 * 
	 * @return Whether the value of the wheel offset is set in pixels or OS based increment.
	 */
	public boolean getWheelPixelPrecision() {
		return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_WHEEL_PIXEL_PRECISION);
	}
	
	/**
	 * 
	 * @param wheelPixelPrecision True if the value of the wheel offset is set in pixels.
	 * If false, the value will be considered OS based increments.
	 */
	public void setWheelPixelPrecision(boolean wheelPixelPrecision) {
		ByteUtils.Insert(wheelPixelPrecision, bytes, INDEX_FLAGS, FLAG_WHEEL_PIXEL_PRECISION);
	}
	
}
