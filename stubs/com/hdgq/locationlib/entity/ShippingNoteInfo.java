// Stand-in for the freight platform's location SDK, which reports to the platform's server; it can't be had here.
package com.hdgq.locationlib.entity;

/** A shipping note: its route, who drives it and how often it is reported. */
public class ShippingNoteInfo {
    private String shippingNoteNumber;
    private String serialNumber;
    private String startCountrySubdivisionCode;
    private Double startLatitude;
    private Double startLongitude;
    private String startLocationText;
    private String endCountrySubdivisionCode;
    private Double endLatitude;
    private Double endLongitude;
    private String endLocationText;
    private String vehicleNumber;
    private String driverName;
    /** Reporting interval in ms. */
    private long interval;
    /** Reports sent in the current run. */
    private int sendCount;
    /** Reports sent in all. */
    private int alreadySendCount;

    public String getShippingNoteNumber() { return shippingNoteNumber; }
    public void setShippingNoteNumber(String shippingNoteNumber) { this.shippingNoteNumber = shippingNoteNumber; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getStartCountrySubdivisionCode() { return startCountrySubdivisionCode; }
    public void setStartCountrySubdivisionCode(String code) { this.startCountrySubdivisionCode = code; }
    public Double getStartLatitude() { return startLatitude; }
    public void setStartLatitude(Double startLatitude) { this.startLatitude = startLatitude; }
    public Double getStartLongitude() { return startLongitude; }
    public void setStartLongitude(Double startLongitude) { this.startLongitude = startLongitude; }
    public String getStartLocationText() { return startLocationText; }
    public void setStartLocationText(String startLocationText) { this.startLocationText = startLocationText; }
    public String getEndCountrySubdivisionCode() { return endCountrySubdivisionCode; }
    public void setEndCountrySubdivisionCode(String code) { this.endCountrySubdivisionCode = code; }
    public Double getEndLatitude() { return endLatitude; }
    public void setEndLatitude(Double endLatitude) { this.endLatitude = endLatitude; }
    public Double getEndLongitude() { return endLongitude; }
    public void setEndLongitude(Double endLongitude) { this.endLongitude = endLongitude; }
    public String getEndLocationText() { return endLocationText; }
    public void setEndLocationText(String endLocationText) { this.endLocationText = endLocationText; }
    public String getVehicleNumber() { return vehicleNumber; }
    public void setVehicleNumber(String vehicleNumber) { this.vehicleNumber = vehicleNumber; }
    public String getDriverName() { return driverName; }
    public void setDriverName(String driverName) { this.driverName = driverName; }
    public long getInterval() { return interval; }
    public void setInterval(long interval) { this.interval = interval; }
    public int getSendCount() { return sendCount; }
    public void setSendCount(int sendCount) { this.sendCount = sendCount; }
    public int getAlreadySendCount() { return alreadySendCount; }
    public void setAlreadySendCount(int alreadySendCount) { this.alreadySendCount = alreadySendCount; }
}
