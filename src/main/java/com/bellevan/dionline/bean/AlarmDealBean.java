/*
 * Plain holder for one alarm record: fifteen text fields, each with a getter and setter that store
 * and return the value unchanged. Counts, speeds, times and flags are all kept as String, so any
 * comparison or arithmetic needs the caller to parse them first.
 */
package com.bellevan.dionline.bean;

public class AlarmDealBean {

	/**
	 * Every field starts as null, so a getter returns null for anything whose setter never ran.
	 */
	private String alarmTimerID;
	/**
	 * alarmCount and maxSpeed are text; numeric use needs Integer.parseInt or similar, which
	 * throws NumberFormatException on null or non-digit input.
	 */
	private String alarmCount;
	private String alarmType;
	private String alarmEndTime;
	/**
	 * isDeal, dealState and updateState are Strings, so tests against them must use equals rather
	 * than ==.
	 */
	private String isDeal;
	private String alarmBeginTime;
	private String alarmLevel;
	private String alarmTimer;
	private String dealState;
	private String updateState;
	private String vehicleNum;
	private String maxSpeed;
	private String body;
	private String userID;
	private String vehicleColor;

	public String getVehicleColor() {
		return vehicleColor;
	}

	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}

	public String getUpdateState() {
		return updateState;
	}

	public void setUpdateState(String updateState) {
		this.updateState = updateState;
	}

	public String getDealState() {
		return dealState;
	}

	public void setDealState(String dealState) {
		this.dealState = dealState;
	}

	public String getAlarmTimer() {
		return alarmTimer;
	}

	public void setAlarmTimer(String alarmTimer) {
		this.alarmTimer = alarmTimer;
	}

	public String getVehicleNum() {
		return vehicleNum;
	}

	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAlarmTimerID() {
		return alarmTimerID;
	}

	public void setAlarmTimerID(String alarmTimerID) {
		this.alarmTimerID = alarmTimerID;
	}

	public String getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(String alarmCount) {
		this.alarmCount = alarmCount;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmEndTime() {
		return alarmEndTime;
	}

	public void setAlarmEndTime(String alarmEndTime) {
		this.alarmEndTime = alarmEndTime;
	}

	public String getIsDeal() {
		return isDeal;
	}

	public void setIsDeal(String isDeal) {
		this.isDeal = isDeal;
	}

	public String getAlarmBeginTime() {
		return alarmBeginTime;
	}

	public void setAlarmBeginTime(String alarmBeginTime) {
		this.alarmBeginTime = alarmBeginTime;
	}

	public String getAlarmLevel() {
		return alarmLevel;
	}

	public void setAlarmLevel(String alarmLevel) {
		this.alarmLevel = alarmLevel;
	}

}
