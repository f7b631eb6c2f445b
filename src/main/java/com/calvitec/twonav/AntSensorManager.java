/*
 * Keeps the latest ANT+ heart-rate, cadence, speed and power readings as floats, and connects,
 * disconnects and reports on the matching sensors for a TwoNavActivity. Callers use two separate
 * integer codes: sensor-type codes 0–4 (sensorTypeCode, sensorTypeFor) and data-field codes 0–13
 * (dataTypeFor, getSensorValue, sensorTypesFor). Status reports also carry device-state and
 * access-result codes through sendResultStatus. Each connection handle returned in connectSensor
 * is kept with its device id per sensor. The receivers and listeners built in the field
 * initializers are each handed this instance, and connectDevice and requestSearch only post tasks
 * to the UI thread.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

public class AntSensorManager
{
    /**
     * getScannedDevices calls a() on this after listing results, so it must be non-null by then.
     */
    com.dsi.ant.plugins.antplus.pcc.f1 scanner;
    /**
     * Latest readings, where -1 means no value; getSensorValue also reports anything at or below 0
     * as -1, and disconnectDevice puts a sensor's fields back to -1.
     */
    public float heartRate = -1;
    public float cadence = -1;
    public float speed = -1;
    public float calculatedPower = -1;
    public float leftTorqueEffectiveness = -1;
    public float rightTorqueEffectiveness = -1;
    public float leftPedalSmoothness = -1;
    public float rightPedalSmoothness = -1;
    public float instantaneousCadence = -1;
    public float pedalPower = -1;
    public float accumulatedPower = -1;
    public float instantaneousPower = -1;
    public float calculatedCrankCadence = -1;
    
    /**
     * subscribeSpeedData divides this by 1000, so the default 2068 is passed on as about 2.068.
     */
    float wheelCircumference  = 2068;

    /**
     * Set once in the constructor; isAvailable returns it without checking again.
     */
    boolean antAvailable = true;

    /**
     * Recorded by connectSensor and read by deviceIdForSensor, where -1 means none;
     * DeviceDeadStateTask resets heartRateDeviceId to -1 on a DEAD state.
     */
    int heartRateDeviceId = -1;
    int cadenceDeviceId = -1;
    int speedDeviceId = -1;
    int powerDeviceId = -1;

    TwoNavActivity activity;
    /**
     * getScannedDevices casts every entry to MultiDeviceSearchResult, so any other type added here
     * fails there with a ClassCastException.
     */
    ArrayList scannedDevices = new ArrayList();

    /**
     * connectSensor fills the connection fields, and disconnectDevice and closeConnections call
     * a() only on those that are non-null.
     */
    com.dsi.ant.plugins.antplus.pcc.p0 heartRateController = null;
    protected com.dsi.ant.plugins.antplus.pccbase.v heartRateConnection = null;
    com.dsi.ant.plugins.antplus.pcc.b_2 cadenceController = null;
    com.dsi.ant.plugins.antplus.pccbase.v cadenceConnection = null;
    com.dsi.ant.plugins.antplus.pcc.x speedController = null;
    com.dsi.ant.plugins.antplus.pccbase.v speedConnection = null;
    com.dsi.ant.plugins.antplus.pcc.v powerController = null;
    com.dsi.ant.plugins.antplus.pccbase.v powerConnection = null;
    
    /**
     * Field initializers run before the constructor body, so each of these objects receives this
     * while activity is still null.
     */
    com.dsi.ant.plugins.antplus.pcc.b1 scanResultReceiver = new AntSearchListener(this);
    com.dsi.ant.plugins.antplus.pcc.z0 scanStateReceiver = new NoOpSensorListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f heartRateDataReceiver = new HeartRateResultReceiver(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f cadenceDataReceiver = new CadenceResultReceiver(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f speedDataReceiver = new SpeedResultReceiver(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f powerDataReceiver = new PowerResultReceiver(this);
    
    protected com.dsi.ant.plugins.antplus.pccbase.e heartRateStateListener = new HeartRateStateListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e cadenceStateListener = new CadenceStateListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e speedStateListener = new SpeedDeviceStateListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.e powerStateListener = new PowerDeviceStateListener(this);

    // The codes sent out for a device state
	int deviceStateCode(com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState)
    {
        int returnValue = -1;
        // CLOSED, PROCESSING_REQUEST and UNRECOGNIZED give -1.
        switch (deviceState)
        {
            case DEAD:
                returnValue = 0;
            break;
            case SEARCHING:
                returnValue = 1;
            break;
            case TRACKING:
                returnValue = 2;
            break;
            default: break;
        }
        return returnValue;
    }

    /**
     * Gives HEARTRATE 0, BIKE_CADENCE 1, BIKE_SPD 2, BIKE_SPDCAD 3 and BIKE_POWER 4, with anything
     * else -1; sensorTypeFor maps 0–4 back the other way.
     */
    int sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.g1.c sensorType)
    {
        int returnValue = -1;
        switch (sensorType)
        {
            case BIKE_POWER:
                returnValue = 4;
            break;
            case BIKE_CADENCE:
                returnValue = 1;
            break;
            case HEARTRATE:
                returnValue = 0;
            break;
            case BIKE_SPD:
                returnValue = 2;
            break;
            case BIKE_SPDCAD:
                returnValue = 3;
            break;
            default: break;
        }
        return returnValue;
    }
    
    /**
     * antAvailable is true only when j.a on the activity's base context returns more than 0, so
     * activity must be non-null here.
     */
    public AntSensorManager(TwoNavActivity activity)
    {
        this.activity = activity;
		antAvailable = com.dsi.ant.plugins.antplus.pccbase.j.a(activity.getBaseContext()) > 0;
    }

    // Attaches a speed receiver using the wheel circumference in meters
    static void subscribeSpeedData(AntSensorManager manager)
    {
        // speedController must be non-null. new BigDecimal of the float quotient keeps its exact
        // binary value, so 2068 / 1000 arrives close to, but not exactly, 2.068.
        manager.speedController.a(new SpeedDataReceiver(manager, new BigDecimal(manager.wheelCircumference / 1000.0F)));
    }
    
    /**
     * BIKE_SPDCAD and other types have no stored id and give -1.
     */
    private int deviceIdForSensor(com.dsi.ant.plugins.antplus.pcc.g1.c sensorType)
    {
        switch(sensorType)
        {
            case BIKE_CADENCE :
                return cadenceDeviceId;
            case HEARTRATE :
                return heartRateDeviceId;
            case BIKE_SPD :
                return speedDeviceId;
            case BIKE_POWER :
                return powerDeviceId;
            default : 
                return -1;
        }
    }
    
    /**
     * Turns each of the three enums into its integer code and takes the device id from the fields
     * set by connectSensor, so a BIKE_SPDCAD report always carries deviceId -1.
     */
    void sendResultStatus(com.dsi.ant.plugins.antplus.pcc.g1.c sensorType, com.dsi.ant.plugins.antplus.pcc.g1.e resultCode, com.dsi.ant.plugins.antplus.pcc.g1.b_2 deviceState)
    {
        if(TwoNavActivity.settings.logAnt){ 
        	Log.i("ANT+", "TwoNavANT "+sensorType+" onResultReceived "+ "resultCode=" + resultCode + "deviceState=" + deviceState);
        }
        
        int sensorTypeCode = sensorTypeCode(sensorType);
        int sensorStatusCode = deviceStateCode(deviceState);
        // This stays -1 only for a result code that matches none of the cases below.
        int requestAccessResultCode = -1;
        // The codes sent out for an access result
        switch(resultCode)
        {
            case ADAPTER_NOT_DETECTED :
                requestAccessResultCode = 8;
            break;
            case ALREADY_SUBSCRIBED :
                requestAccessResultCode = 10;
            break;
            case BAD_PARAMS :
                requestAccessResultCode = 3;
            break;
            case CHANNEL_NOT_AVAILABLE :
                requestAccessResultCode = 6;
            break;
            case DEPENDENCY_NOT_INSTALLED :
                requestAccessResultCode = 4;
            break;
            case DEVICE_ALREADY_IN_USE :
                requestAccessResultCode = 5;
            break;
            case SEARCH_TIMEOUT :
                requestAccessResultCode = 7;
            break;
            case OTHER_FAILURE :
                requestAccessResultCode = 1;
            break;
            case USER_CANCELLED :
                requestAccessResultCode = 2;
            break;
            case SUCCESS :
                requestAccessResultCode = 0;
            break;
            case UNRECOGNIZED :
                requestAccessResultCode = 9;
            break;
            default:break;                    
        }        

        // Example: heart rate, DEAD and SUCCESS send /sensorType=0 /sensorStatus=0
        // /requestAccesResultCode=0 plus the heart-rate device id.
        String param = "/sensorType="+sensorTypeCode+ " /sensorStatus="+sensorStatusCode+ " /requestAccesResultCode="+requestAccessResultCode +" /deviceId="+deviceIdForSensor(sensorType);
        // Nothing here is posted to the UI thread; the command runs from whatever thread called
        // this method.
        new TwoNavCommand(activity, "updateANTServiceStatus", param).execute();
    }
    
    /**
     * Each non-null entry adds a() of the result, a bar, the sensorTypeCode of b() and a
     * semicolon, so a heart-rate result followed by a power result ends in |0; and |4;
     * respectively. Null entries add nothing and an empty list gives "", and a() is called on
     * scanner either way.
     */
    public String getScannedDevices()
    {
    	String jString = "";
    	Iterator iter = scannedDevices.iterator();
    	while(iter.hasNext())
    	{
    	    com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult result = (com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult) iter.next();
    	    String device = "";
    	    
    	    if(result!=null)
    	    {
    	    	device = result.a() + "|" + sensorTypeCode(result.b()) + ";"; 
    	    }
    	      
    	    jString += device;   
    	    if(TwoNavActivity.settings.logAnt){
    	    	Log.i("ANT+", "TwoNavANT GetScannedDevices Device " + device +" added to list");
    	    }
    	}
    	
    	scanner.a();
    	
    	return jString;
    }
    
    public boolean isAvailable()
    {
		return antAvailable;
	}
    
    /**
     * Takes a sensor-type code and, unless device_id is -1, posts a NotificationPostTask to the UI
     * thread. Both branches return false, so the result never signals a connection; any connecting
     * happens later on the UI thread.
     */
    public boolean connectDevice(int sensor_type, int device_id, boolean search)
    {
    	if(TwoNavActivity.settings.logAnt) 
    	{
        	Log.i("ANT+", "TwoNavANT ANT_ConnectDevice " + sensor_type + " deviceId="+ device_id);
        }
    	
        if(device_id!=-1)
        {
        	activity.runOnUiThread(new NotificationPostTask(this, sensor_type, device_id, search)); 
        	return false;
        }
        else
        	return false;
    }
    
    /**
     * Handles only HEARTRATE, BIKE_CADENCE, BIKE_SPD and BIKE_POWER, and stores nothing for other
     * types. useBridge reaches only the cadence and speed calls. Each call replaces the handle in
     * its field, so disconnectDevice and closeConnections reach only the latest one.
     */
    public void connectSensor(com.dsi.ant.plugins.antplus.pcc.g1.c sensorType, int deviceId, boolean useBridge)
    {
    	if(TwoNavActivity.settings.logAnt) {
    		Log.i("ANT+", "TwoNavANT ANT_ConnectDevice " + sensorType + "/" + deviceId);
        }
        
        if(sensorType == com.dsi.ant.plugins.antplus.pcc.g1.c.HEARTRATE)
        {
            heartRateConnection = com.dsi.ant.plugins.antplus.pcc.p0.a(activity, deviceId, 0, heartRateDataReceiver, heartRateStateListener);
            // Recorded so that sendResultStatus and HeartRateStateListener report this id.
            heartRateDeviceId = deviceId;                          
        }
        else if(sensorType == com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_CADENCE)
        {
            cadenceConnection = com.dsi.ant.plugins.antplus.pcc.b_2.a(activity, deviceId, 0, useBridge, cadenceDataReceiver, cadenceStateListener);
            cadenceDeviceId = deviceId;                
        }
        else if(sensorType == com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPD)
        {
            speedConnection = com.dsi.ant.plugins.antplus.pcc.x.a(activity, deviceId, 0, useBridge, speedDataReceiver, speedStateListener);
            speedDeviceId = deviceId;                
        }
        else if(sensorType == com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_POWER)
        {
            powerConnection = com.dsi.ant.plugins.antplus.pcc.v.a(activity, deviceId, 0, powerDataReceiver, powerStateListener);
            powerDeviceId = deviceId;
        }
        
    }
    
    /**
     * Takes a sensor-type code, not a data-field code, and sensorTypeFor sends any code outside
     * 0–4 to HEARTRATE, so disconnectDevice(9) acts on the heart-rate sensor. Code 3, BIKE_SPDCAD,
     * matches no case and changes nothing. The result is true in every case.
     */
    public boolean disconnectDevice(int sensor_type)
    {
    	if(TwoNavActivity.settings.logAnt) {
    		Log.i("ANT+", "TwoNavANT ANT_DisconnectDevice " + sensor_type);
        }
        boolean result = true;
        com.dsi.ant.plugins.antplus.pcc.g1.c sensorType = sensorTypeFor(sensor_type);
        
        switch(sensorType)
        {
            case HEARTRATE:
                if(heartRateConnection != null)
                {
                    heartRateConnection.a();
                    // A reading goes back to -1 only when a connection existed; otherwise the old
                    // value stays.
                    heartRate = -1;
                }
                if(heartRateController != null)
                {
                    // The cast picks which a() overload receives null.
                    heartRateController.a((com.dsi.ant.plugins.antplus.pcc.o0)null);
                }
                break;
            case BIKE_CADENCE:
            	if(cadenceConnection != null)
                {
            		cadenceConnection.a();
            		cadence = -1;
                }
                if(cadenceController != null)
                {
                    cadenceController.a((com.dsi.ant.plugins.antplus.pcc.a_2)null);
                }
                break;
            case BIKE_SPD:
                if(speedConnection != null)
                {
                	speedConnection.a();
                	speed = -1;
                }
                if(speedController != null)
                {
                    speedController.a((com.dsi.ant.plugins.antplus.pcc.w)null);
                }
                break;
            case BIKE_POWER:
                if(powerConnection != null)
                {
                	powerConnection.a();
                	// These ten resets cover the same ten power fields that getSensorValue reads.
                	calculatedPower = -1;
                	leftTorqueEffectiveness = -1;
                	rightTorqueEffectiveness = -1;
                	leftPedalSmoothness = -1;
                	rightPedalSmoothness = -1;
                	instantaneousCadence = -1;
                	pedalPower = -1;
                	accumulatedPower = -1;
                	instantaneousPower = -1;
                	calculatedCrankCadence = -1;
                }
                if(powerController != null)
                {
                	// Each cast selects a different a() overload, and all seven receive null.
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.n) null);
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.s) null);
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.q) null);
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.o) null);
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.p) null);
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.r) null);
                	powerController.a((com.dsi.ant.plugins.antplus.pcc.m) null);
                }
                break;
            default:break;
        }
        
        return result;
    }
    
    /**
     * 0 is heart rate, 1 cadence, 2 speed and 3–13 the power fields in the order listed. This
     * numbering differs from sensorTypeCode: 4 here means left torque effectiveness, not
     * BIKE_POWER. Because default shares the case 0 branch, negative and too-large codes read as
     * HEART_RATE.
     */
    protected SensorDataField dataTypeFor(int sensorTypeCode)
    {
        switch(sensorTypeCode)
        {
            default:
            case 0 :
                return SensorDataField.HEART_RATE;
                
            case 1 :
                return SensorDataField.CADENCE;
        
            case 2 :
                return SensorDataField.CYCLING_SPEED;
            case 3 :
                return SensorDataField.POW_CALCULATED_POWER;
            case 4 :
                return SensorDataField.POW_LEFT_TORQUE_EFFECTIVENESS;
            case 5 :
                return SensorDataField.POW_RIGHT_TORQUE_EFFECTIVENESS;
            case 6 :
            	return SensorDataField.POW_LEFT_PEDAL_SMOOTHNESS;
            case 7 :
            	return SensorDataField.POW_RIGHT_PEDAL_SMOOTHNESS;
            case 8 :
            	return SensorDataField.POW_INSTANTANEOUS_CADENCE;
            case 9 :
            	return SensorDataField.POW_PEDAL_POWER;
            case 10 :
            	return SensorDataField.POW_ACCUMULATED_POWER;
            case 11 :
            	return SensorDataField.POW_INSTANTANEOUS_POWER;
            case 12 :
            	return SensorDataField.POW_CALCULATED_CRANK_CADENCE;
            case 13 :
            	return SensorDataField.POW_OCA_VALUE;
            	
        }
    }
    
    /**
     * Any code outside 0–4, negative ones included, gives HEARTRATE through the shared default.
     * disconnectDevice passes its sensor_type argument here.
     */
    protected com.dsi.ant.plugins.antplus.pcc.g1.c sensorTypeFor(int dataTypeIdCode)
    {
        switch(dataTypeIdCode)
        {
            default:
            case 0 :
                return com.dsi.ant.plugins.antplus.pcc.g1.c.HEARTRATE;
                 
            case 1 :
                return com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_CADENCE;
        
            case 2 :
                return com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPD;
                
            case 3 :
                return com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPDCAD;
            case 4 :
            	return com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_POWER;
        }
    }
    
    /**
     * First maps the data-field code through dataTypeFor. Cadence and speed each add their own
     * type plus BIKE_SPDCAD, so code 1 gives {BIKE_CADENCE, BIKE_SPDCAD}. Heart rate gives
     * {HEARTRATE}, and every power field, OCA value included, gives {BIKE_POWER}.
     */
    protected EnumSet sensorTypesFor(int dataTypeIdCode)
    {
        com.dsi.ant.plugins.antplus.pcc.g1.c requestedObject;
        EnumSet sensorTypes = EnumSet.noneOf(com.dsi.ant.plugins.antplus.pcc.g1.c.class);
        switch(dataTypeFor(dataTypeIdCode))
        {
            // Returning here is what lets requestedObject be read below, since every other path
            // assigns it.
            default:
                return sensorTypes;
                
            case HEART_RATE :
                requestedObject = com.dsi.ant.plugins.antplus.pcc.g1.c.HEARTRATE;
                break;
                
            case CADENCE :
                sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_CADENCE);
                requestedObject = com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPDCAD;
                break;
                
            case CYCLING_SPEED  :
                sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPD);
                requestedObject = com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_SPDCAD;
                break;
                
            case POW_CALCULATED_CRANK_CADENCE :
            case POW_ACCUMULATED_POWER :
            case POW_CALCULATED_POWER :
            case POW_INSTANTANEOUS_CADENCE :
            case POW_INSTANTANEOUS_POWER :
            case POW_LEFT_PEDAL_SMOOTHNESS :
            case POW_LEFT_TORQUE_EFFECTIVENESS :
            case POW_OCA_VALUE :
            case POW_PEDAL_POWER :
            case POW_RIGHT_PEDAL_SMOOTHNESS :
            case POW_RIGHT_TORQUE_EFFECTIVENESS :
            	requestedObject = com.dsi.ant.plugins.antplus.pcc.g1.c.BIKE_POWER;
            	break;
            	
        }
        
        sensorTypes.add(requestedObject);
        return sensorTypes;
    }
    
    /**
     * A value at or below 0 comes back as -1, so a real reading of 0, such as a speed of 0.0,
     * looks the same as no reading. Code 13, POW_OCA_VALUE, has no case and gives -1. Codes
     * outside 0–13 read heart rate through dataTypeFor.
     */
    public float getSensorValue(int dataTypeIdCode)
    {
        switch(dataTypeFor(dataTypeIdCode))
        {
            case HEART_RATE :
                return (heartRate>0)? heartRate:-1;
             
            case CYCLING_SPEED  :
                return (speed>0)? speed:-1;
            
            case CADENCE :
                return (cadence>0)? cadence:-1;
                
            case POW_CALCULATED_CRANK_CADENCE :
            	return (calculatedCrankCadence>0)? calculatedCrankCadence:-1;
            
            case POW_ACCUMULATED_POWER :
            	return (accumulatedPower>0)? accumulatedPower:-1;
            
            case POW_CALCULATED_POWER :
            	return (calculatedPower>0)? calculatedPower:-1;
            
            case POW_INSTANTANEOUS_CADENCE :
            	return (instantaneousCadence>0)? instantaneousCadence:-1;
            
            case POW_INSTANTANEOUS_POWER :
            	return (instantaneousPower>0)? instantaneousPower:-1;
            
            case POW_LEFT_PEDAL_SMOOTHNESS :
            	return (leftPedalSmoothness>0)? leftPedalSmoothness:-1;
            
            case POW_LEFT_TORQUE_EFFECTIVENESS :
            	return (leftTorqueEffectiveness>0)? leftTorqueEffectiveness:-1;
            
            case POW_PEDAL_POWER :
            	return (pedalPower>0)? pedalPower:-1;
            
            case POW_RIGHT_PEDAL_SMOOTHNESS :
            	return (rightPedalSmoothness>0)? rightPedalSmoothness:-1;
            
            case POW_RIGHT_TORQUE_EFFECTIVENESS :
            	return (rightTorqueEffectiveness>0)? rightTorqueEffectiveness:-1;
            
            default:
                return -1;
        }
    }

    /**
     * Unlike disconnectDevice, this leaves the cached readings and device ids unchanged.
     */
    public void closeConnections() {
        if (heartRateConnection != null) {
            heartRateConnection.a();
        }
        if (cadenceConnection != null) {
            cadenceConnection.a();
        }
        if (speedConnection != null) {
            speedConnection.a();
        }
        if (powerConnection != null)
        	powerConnection.a();
    }

    /**
     * Returns true at once, before the posted task has run.
     */
    public boolean requestSearch(int dataTypeIdCode)
    {
        activity.runOnUiThread(new SearchRestartTask(this, dataTypeIdCode));
        return true;
    }
    
}
