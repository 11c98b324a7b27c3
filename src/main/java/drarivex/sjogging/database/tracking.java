/*
 * Plain holder for one tracking row (id, workout number and coordinate text), with defaults of 0,
 * 0 and the empty string for whatever a constructor leaves unset.
 */
package drarivex.sjogging.database;

public class tracking {
 
    // private variables
    Integer _id = 0;
    Integer _workout = 0;
    /**
     * Stays empty unless set, so a tracking stored without coords writes an empty string, not
     * NULL.
     */
    String _coords = "";
     
    // Empty constructor
    public tracking(){

    }

    public tracking(Integer id){
        this._id = id;
    }

    public tracking(Integer id, Integer workout, String coords){
        this._id = id;
        this._workout = workout;
        this._coords = coords;
    }

    /**
     * Leaves the workout at 0.
     */
    public tracking(Integer id, String coords){
        this._id = id;
        this._coords = coords;
    }

    // getting ID
    public Integer getID(){
        return this._id;
    }
    
    // getting coordinates
    public String getCoords(){
        return this._coords;
    }

    // get workout
    public Integer getWorkout(){
        return this._workout;
    }

    // setting id
    public void setID(Integer id){
        this._id = id;
    }
    
    // setting workout
    public void setWorkout(Integer workout){
        this._workout = workout;
    }
    // setting coords
    public void setCoords(String coords){
        this._coords = coords;
    }
     
}
