/*
 * Holds one sensor's fields: a numeric id, port number and type, an active flag, a type name, a
 * macId and a location. Each is read and written through a plain getter and setter, with no
 * validation and no defaults beyond Java's zero, false and null.
 */
package com.galletra.onecontrol.Model;

public class SensorsModel {

    int id;
    int portNumber;
    int sensorType;
    boolean isActiveStatus;
    String sensorTypeName;
    String macId;
    String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getSensorTypeName() {
        return sensorTypeName;
    }

    public void setSensorTypeName(String sensorTypeName) {
        this.sensorTypeName = sensorTypeName;
    }

    public boolean isActiveStatus() {
        return isActiveStatus;
    }

    /**
     * The setter drops the is prefix of the field name, so the bean property is activeStatus.
     */
    public void setActiveStatus(boolean activeStatus) {
        isActiveStatus = activeStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

}
