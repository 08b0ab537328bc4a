package com.zallenor.rt2014.Model;

import com.zallenor.rt2014.Model.Enum.StatusSentAlarm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State of one logger, found by its serial. Holds the settings lists, the current readings and the
 * send status of alarms.
 */
public class DataLogger  {

	private String id_rt; // dla loggera ustawieniowego ktory generuje pliki konfiguracyjne
	public ArrayList<DataLogger_analog> l_dt_analog = new ArrayList<>(); // lista obiektów DataLogger_analog przechowuje trzymać ustawienia AI
	public ArrayList<DataLogger_digital> l_dt_digital = new ArrayList<>(); // lista obiektów DataLogger_digital przechowuje trzymać ustawienia DI
	public ArrayList<DataLogger_alarm> l_dt_alarm = new ArrayList<>(); // lista obiektów DataLogger_alarm przechowuje trzymać ustawienia Alarm
	public ArrayList<DataLogger_item> l_dt_item = new ArrayList<>(); // lista obiektów DataLogger_item przechowuje aktualne wskazania AI, DI i Al
	/**
	 * Integer keys, with StatusSentAlarm values showing how far sending has got.
	 */
	public HashMap<Integer,StatusSentAlarm> hm_pos_sent_alarm = new HashMap<>(); // hash mapa trzymające status wysłanych alarmów i maili
	public boolean new_alarm = false; // flaga czy jest nowy alarm
	private String name; // nazwa loggera
	public String alarm_out = ""; // alarm wyjściowy
	private String serial; // przypisany numer seriny do loggera
	private boolean timeout = false; // timeout
	private int life_cnt = 0;
	private int nr_thread_tcp = -1; // numer watku ktory odpowiada za obsluge tego logera

	/**
	 * The serial has no setter, so it stays fixed for the life of the object.
	 */
	public DataLogger(String value,int nr_thread){
        this.serial=value;
		this.nr_thread_tcp = nr_thread;
    }


	public String GetSerial()
	{
		return serial;
	}

	public String Getid_rt()
	{
		return id_rt;
	}

	public void Setid_rt(String value)
	{
		this.id_rt = value;
	}

	public String GetName()
    {
        return name;
    }

    public void SetName(String value)
    {
        this.name = value;
    }

    public boolean GetTimeout()
    {
        return timeout;
    }

    public void SetTimeout(boolean value)
    {
        this.timeout = value;
    }

	public int GetLifeCnt(){return life_cnt; }

	public void SetLifeCnt(int value){this.life_cnt = value;}

	/**
	 * Adds 2 per call, so the values run 0, 2, 4.
	 */
	public void IncrementLifeCnt(){this.life_cnt+=2;}


	public int GetNrThread_tcp(){return nr_thread_tcp; }

	public void SetNrThread_tcp(int nr){this.nr_thread_tcp = nr;}

}
