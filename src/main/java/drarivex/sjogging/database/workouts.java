/*
 * Plain holder for one workout summary with a default for every field, so an object built with no
 * arguments reads as an empty workout dated "00.00.0000". The id stays 0 until setID is called, as
 * db_workouts does when reading rows.
 */
package drarivex.sjogging.database;

public class workouts {

    // private variables
    Integer _id = 0;
    Integer _sequences = 0;
    String _date = "00.00.0000";
    /**
     * Distance is kept as text, so db_workouts passes it through without parsing.
     */
    String _distance = "0";
    Integer _seconds = 0;
    Integer _steps = 0;
    /**
     * Mode is not among the fields db_workouts writes or reads, so it is "sequences" on every
     * object that class returns.
     */
    String _mode = "sequences";

    // Empty constructor
    public workouts(){

    }

    public workouts(Integer id){
        this._id = id;
    }

    /**
     * Arguments come in the order sequences, seconds, steps, distance, date, unlike the getter
     * order; the id keeps its default of 0.
     */
    public workouts(Integer sequences, Integer seconds, Integer steps, String distance, String date){
        this._sequences = sequences;
        this._seconds = seconds;
        this._steps = steps;
        this._distance = distance;
        this._date = date;
    }

    // getting ID
    public Integer getID(){
        return this._id;
    }

    // getting sequences
    public Integer getSequences(){
        return this._sequences;
    }

    // getting seconds
    public Integer getSeconds(){
        return this._seconds;
    }

    // getting steps
    public Integer getSteps(){
        return this._steps;
    }

    // getting distance
    public String getDistance(){
        return this._distance;
    }

    // getting date
    public String getDate(){
        return this._date;
    }

    // getting mode
    public String getMode(){
        return this._mode;
    }

    // setting id
    public void setID(Integer id){
        this._id = id;
    }

    // setting sequences
    public void setSequences(Integer sequences){
        this._sequences = sequences;
    }

    // setting seconds
    public void setSeconds(Integer seconds){
        this._seconds = seconds;
    }

    // setting steps
    public void setSteps(Integer steps){
        this._steps = steps;
    }

    // setting distance
    public void setDistance(String distance){
        this._distance = distance;
    }

    // setting date
    public void setDate(String date){
        this._date = date;
    }

    // setting mode
    public void setMode(String mode){
        this._mode = mode;
    }
}
