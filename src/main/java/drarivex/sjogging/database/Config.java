package drarivex.sjogging.database;

/**
 * Plain holder for one config row: a name/value pair linked to a workout id, 0 for global settings.
 */
public class Config {

    // private variables
    Integer _id = 0;
    String _name = "";
    String _value = "";
    Integer _wk = 0;

    // Empty constructor
    public Config(){

    }

    public Config(String name, String value, Integer workout){
        this._name = name;
        this._value = value;
        this._wk = workout;
    }

    // getting ID
    public Integer getID(){
        return this._id;
    }

    // getting name
    public String getName(){
        return this._name;
    }

    // getting value
    public String getValue(){
        return this._value;
    }

    // getting workout
    public Integer getWk(){
        return this._wk;
    }

    // setting id
    public void setID(Integer id){
        this._id = id;
    }

    // setting name
    public void setName(String name){
        this._name = name;
    }

    // setting value
    public void setValue(String value){
        this._value = value;
    }

    // setting workout
    public void setWk(Integer workout){
        this._wk = workout;
    }

    @Override
    public String toString(){
        return "Config [id=" + _id + ", name=" + _name + ", value=" + _value + ", workout=" + _wk + "]";
    }
}
