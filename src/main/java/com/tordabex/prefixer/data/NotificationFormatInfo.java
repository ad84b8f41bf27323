/*
 * Parcelable settings for a notification's look and behaviour: message text, vibration mode and
 * pattern, position, size, offsets, colours, font size and gravity. Field initializers set the
 * defaults, including a message read from the app context's resources, and each constructor
 * overwrites some or all of them. A format can travel in a parcel or as URI query parameters.
 * appendQueryParameters writes every setting under a four-letter key, and the Uri constructor
 * reads those keys back, keeping the default for any key that is absent or empty.
 */
package com.tordabex.prefixer.data;

import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.R;

public class NotificationFormatInfo implements Parcelable {
	/**
	 * This is read from the application context each time an instance is created, including by the
	 * parcel and full constructors that then overwrite it, so MyApplication.getAppContext must
	 * already return a context.
	 */
	private String message = MyApplication.getAppContext().getText(R.string.notification_message_auto).toString();
	private String vibrationMode = "vm_not";
	private String vibratePattern = "0,20,100,20,1000";
	private String position = MyApplication.gravityCenter;
	private int width = 400;
	private int height = 200;
	private int positionX = -70;
	private int positionY = 0;
	/**
	 * Colours are packed ARGB ints and go into the URI as their decimal form; black, for example,
	 * becomes -16777216, which parseInt reads back unchanged.
	 */
	private int backgroundColor = Color.BLACK;
	private int fontColor = Color.WHITE;
	private int fontSize = 12;
	private String gravity = MyApplication.gravityCenterHorizontal;
	
	public NotificationFormatInfo() {
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: four strings, then seven ints, then gravity
	 * last; any change on one side must be mirrored on the other.
	 */
	NotificationFormatInfo(Parcel in) {
		message = in.readString();
		vibrationMode = in.readString();
		vibratePattern = in.readString();
		position = in.readString();
		width = in.readInt();
		height = in.readInt();
		positionX = in.readInt();
		positionY = in.readInt();
		backgroundColor = in.readInt();
		fontColor = in.readInt();
		fontSize = in.readInt();
		gravity = in.readString();
	}

	/**
	 * Sets every field, replacing all initializer defaults, including the resource message.
	 */
	public NotificationFormatInfo(String message, String vibrationMode, String vibratePattern,
			String position, int width, int height, int positionX,
			int positionY, int backgroundColor, int fontColor, int fontSize,
			String gravity) {
		super();
		this.message = message;
		this.vibrationMode = vibrationMode;
		this.vibratePattern = vibratePattern;
		this.position = position;
		this.width = width;
		this.height = height;
		this.positionX = positionX;
		this.positionY = positionY;
		this.backgroundColor = backgroundColor;
		this.fontColor = fontColor;
		this.fontSize = fontSize;
		this.gravity = gravity;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Must stay public, static and named CREATOR, because the platform looks the field up by that
	 * name when unparcelling.
	 */
	public static final Parcelable.Creator CREATOR =                 
		                 new NotificationFormatInfoCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeString(vibrationMode);
		dest.writeString(vibratePattern);
		dest.writeString(position);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(positionX);
		dest.writeInt(positionY);
		dest.writeInt(backgroundColor);
		dest.writeInt(fontColor);
		dest.writeInt(fontSize);
		dest.writeString(gravity);
	}
	
	
	/**
	 * Starts from the defaults and overrides only keys with non-empty values; for example,
	 * ?NCFS=18&NCWI=300 gives font size 18 and width 300, with every other setting left at its
	 * default.
	 */
	public NotificationFormatInfo(Uri data) {
		this();
		/*
		NCBC - background color
		NCFC - font color
		NCFS - font size
		NCGR - gravity
		NCHE - height
		NCMT - message text
		NCPO - position
		NCPX - x offset
		NCPY - y offset
		NCVM - vibration mode
		NCVP - vibrate pattern
		NCWI - width
		 */
		if (!TextUtils.isEmpty(data.getQueryParameter("NCBC"))) {
			// Numeric keys go through Integer.parseInt, so a non-numeric value such as NCFS=big
			// throws NumberFormatException out of this constructor.
			this.setBackgroundColor(Integer.parseInt(data.getQueryParameter("NCBC")));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCFC"))) {
			this.setFontColor(Integer.parseInt(data.getQueryParameter("NCFC")));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCFS"))) {
			this.setFontSize(Integer.parseInt(data.getQueryParameter("NCFS")));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCGR"))) {
			this.setGravity(data.getQueryParameter("NCGR"));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCHE"))) {
			this.setHeight(Integer.parseInt(data.getQueryParameter("NCHE")));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCMT"))) {
			// getQueryParameter returns the decoded value, so a message containing spaces or an
			// ampersand comes back as it was appended.
			this.setMessage(data.getQueryParameter("NCMT"));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCPO"))) {
			this.setPosition(data.getQueryParameter("NCPO"));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCPX"))) {
			this.setPositionX(Integer.parseInt(data.getQueryParameter("NCPX")));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCPY"))) {
			this.setPositionY(Integer.parseInt(data.getQueryParameter("NCPY")));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCVM"))) {
			this.setVibrationMode(data.getQueryParameter("NCVM"));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCVP"))) {
			this.setVibratePattern(data.getQueryParameter("NCVP"));
		}
		if (!TextUtils.isEmpty(data.getQueryParameter("NCWI"))) {
			this.setWidth(Integer.parseInt(data.getQueryParameter("NCWI")));
		}
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getVibratePattern() {
		return vibratePattern;
	}
	public void setVibratePattern(String vibratePattern) {
		this.vibratePattern = vibratePattern;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getPositionX() {
		return positionX;
	}
	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}
	public int getPositionY() {
		return positionY;
	}
	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}
	public int getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public int getFontColor() {
		return fontColor;
	}
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public String getGravity() {
		return gravity;
	}
	public void setGravity(String gravity) {
		this.gravity = gravity;
	}

	public void setVibrationMode(String vibrationMode) {
		this.vibrationMode = vibrationMode;
	}

	public String getVibrationMode() {
		return vibrationMode;
	}

	/**
	 * Writes this format as query parameters onto the given builder.
	 * @param builder
	 */
	public void appendQueryParameters(Uri.Builder builder) {
		// Each setting is written under the same key the Uri constructor reads, so an int
		// round-trips through String.valueOf and parseInt; for example, positionX -70 becomes -70
		// in the query and back.
		builder.appendQueryParameter("NCBC", String.valueOf(backgroundColor));
		builder.appendQueryParameter("NCFC", String.valueOf(fontColor));
		builder.appendQueryParameter("NCFS", String.valueOf(fontSize));
		// Null strings for gravity, message, position, vibration mode or pattern are appended as-is
		// and read back as the default.
		builder.appendQueryParameter("NCGR", gravity);
		builder.appendQueryParameter("NCHE", String.valueOf(height));
		builder.appendQueryParameter("NCMT", message);
		builder.appendQueryParameter("NCPO", position);
		builder.appendQueryParameter("NCPX", String.valueOf(positionX));
		builder.appendQueryParameter("NCPY", String.valueOf(positionY));
		builder.appendQueryParameter("NCVM", vibrationMode);
		builder.appendQueryParameter("NCVP", vibratePattern);
		// The Uri constructor reads keys by name, so the order in which they are appended here
		// does not matter.
		builder.appendQueryParameter("NCWI", String.valueOf(width));
	}
}
