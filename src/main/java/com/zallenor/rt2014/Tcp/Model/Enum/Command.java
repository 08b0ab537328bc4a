package com.zallenor.rt2014.Tcp.Model.Enum;

/**
 * Declaration order fixes each constant's ordinal(), so reordering or inserting constants changes
 * those values for any code relying on them.
 */
public enum Command {
    ///////////////////////////////////
    //data from PLC controller
    //bit value 7-0 from highest to lowest
    //小小小小 (bit 7-bit 6) define online status xaxy
    //xaxy : a=alarms, y=new message
    //kodalar = zzzz =x + y : 00 = ok, 01 = ok + nowy log, 10 = alarm, 11 = alarm + log
    //xbxc define alarm status xbxc
    //xbxc b= log in noback folder, c= alarm in put file
    //0000 = ok, 0100 = ok + nowy alarm, 1000 = ok + alarm zapisany w pliku, 1100 = alarm + alarm zapisany w pliku
    //////////////////////////////////
    //Value:  1  2  <- values from PLC controller
    //        01 02
    //        00 00  <- values return to android app;
    //bit value 7-0 from highest to lowest
    //dddd dddd define app's command
    //d - bit var 1 -> isActive; 2 -> send alarms.txt
    rTframe, 

    //just check connection between android app and main service
    isSocketActive,

    //GCM receipt
    ack,

    //push validate data to controller
    login,

    //update Fr controller
    update,
}
