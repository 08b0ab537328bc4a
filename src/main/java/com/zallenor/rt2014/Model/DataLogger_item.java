/*
 * Plain holder for one decoded logger reading. A new item reads as empty text with ok status until
 * its setters are called.
 */
package com.zallenor.rt2014.Model;

import com.zallenor.rt2014.Model.Enum.Status;

/**
 * Current reading of one logger item: name, value text, unit and status. The status is ok until
 * set.
 */
public class DataLogger_item
{
    private String name = ""; // nazwa wejścia
    private String value = ""; // wartość
    private String _char = ""; // jednostka
    private Status status_degress = Status.ok; // status odczytu

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String get_char() {
        return _char;
    }

    public void set_char(String _char) {
        this._char = _char;
    }

    public Status getStatus_degress() {
        return status_degress;
    }

    /**
     * The tests read the status names warnLo, warnHi, alaLo, alaHi and alarm after odczytDanych,
     * as well as ok.
     */
    public void setStatus_degress(Status status_degress) {
        this.status_degress = status_degress;
    }
}
