/*
 * Sends mail through JavaMail using SMTP settings read from SharedPreferences. sendMail first
 * reloads and validates the settings with odczUst, then builds a session and a message, optionally
 * with the app's Log.txt attached. It hands the message to SendMailTask, which sends it off the UI
 * thread. Results go out as a snackbar event on the shared bus, and failures also as a broadcast
 * whose err_sendedAlarm extra is mail. The settings fields are static, so all instances share the
 * values last loaded.
 */
package com.zallenor.rt2014.Notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class mail {

    /**
     * Static: every instance reads and overwrites these, and the Authenticator reads username and
     * password only when the transport asks for credentials.
     */
    private static String username_mail = "";
    private static String password_mail = "";
    private static String smtp_mail = "";
    private static String serw_mail = "";
    private static String ssl_mail = "true";
    static String email_dest = "";
    Context context;
    Intent intBroadcastFragment;
    /**
     * When true, SendMailTask shows a blocking progress dialog, which needs a context that can
     * show one.
     */
    private Boolean source_activ = false;
    /**
     * Recreated by each odczUst, so parts never carry over from one send to the next;
     * createMessage and addAttachment must run after odczUst.
     */
    private Multipart _multipart;

    BusEvent bus;

    public mail(Context context, Boolean activ) {
        this.context = context;
        this.source_activ = activ;

        intBroadcastFragment = new Intent("com.zallenor.rt2014.Service.MainService.notif_sended_alarm");

        bus = BusEvent.getInstance();
    }

    private boolean odczUst() {
        // Counts empty required settings, so the result is true only when all five are set;
        // ssl_mail is not checked and defaults to true. Example: an empty port gives res 1 and
        // false.
        int res = 0;
        email_dest = SharedPrefs.readPreferences(context, "g_email", "");
        if("".equals(email_dest))res++;
        username_mail = SharedPrefs.readPreferences(context, "mail", "");
        if("".equals(username_mail))res++;
        password_mail = SharedPrefs.readPreferences(context, "passw_mail", "");
        if("".equals(password_mail))res++;
        smtp_mail = SharedPrefs.readPreferences(context, "smtp_mail", "");
        if("".equals(smtp_mail))res++;
        serw_mail = SharedPrefs.readPreferences(context, "serw_mail", "");
        if("".equals(serw_mail))res++;
        ssl_mail = SharedPrefs.readPreferences(context, "ssl_mail", "true");

        _multipart = new MimeMultipart();

        return res == 0;
    }

    public void sendMail(String subject, String messageBody, boolean attachment) {

        if(odczUst()) {
            Session session = createSessionObject();

            Message message;
            try {
                // Build errors below are only logged; unlike invalid settings, they send neither a
                // broadcast nor a snackbar.
                message = createMessage(email_dest, subject, messageBody, session,attachment);
                SendMailTask task = new SendMailTask();
                task.execute(message);
            } catch (AddressException e) {
                e.printStackTrace();
                Log.i("mail", "!exception! adress");
            } catch (MessagingException e) {
                e.printStackTrace();
                Log.i("mail", "!exception! message");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.i("mail", "!exception! unsupported encoding");
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("mail", "!exception! IO");
            }
        }
        else{
            // Invalid settings are reported the same way as a failed send, through the error
            // broadcast.
            SendBroadcastErrAlarm();
            SendEventToMainActivity(context.getString(R.string.niepoprawneUstawieniaPoczty), SnackBarView.warning);
        }
    }

    private Message createMessage(String email, String subject, String messageBody, Session session,boolean attachment) throws MessagingException, UnsupportedEncodingException {
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(username_mail, "RT2014"));
        // The recipient's display name is the address itself.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(email, email));
        message.setSubject(subject);
        message.setSentDate(new Date());

        // Without attachment the body is plain text; with it, a multipart holds the text part
        // first and then Log.txt from the app's Files folder.
        if(!attachment) {
            message.setText(messageBody);
        }
        else{
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(messageBody);
            _multipart.addBodyPart(messageBodyPart);
            String source = context.getFilesDir()+"/Files/"+"Log.txt";
            try {
                addAttachment(source);
            }
            catch (Exception e){
                e.printStackTrace();
                Log.i("mail", "error add atachment "+e);
                SendEventToMainActivity(context.getString(R.string.brakDziennikaZdarzen), SnackBarView.warning);
            }

            message.setFileName(context.getString(R.string.dziennikZdarzen));
            message.setContent(_multipart);
        }
        return message;
    }


    private Session createSessionObject()
    {
        Properties properties = new Properties();
        properties.put("mail.transport.protocol", "smtp");
        properties.put("mail.mime.charset", "UTF-8");
        // The single ssl_mail string switches both SMTP authentication and STARTTLS.
        properties.put("mail.smtp.auth", ssl_mail);
        properties.put("mail.smtp.starttls.enable", ssl_mail);
        properties.put("mail.smtp.host", serw_mail);
        properties.put("mail.smtp.port", smtp_mail);
        // The same port is used for the plain and SSL socket settings; with the SSL socket factory
        // and fallback disabled, the connection is SSL from the start and fails rather than
        // dropping to plain.
        properties.put("mail.smtp.socketFactory.port",smtp_mail);
        properties.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
        properties.put("mail.smtp.socketFactory.fallback", "false");


        return  Session.getInstance(properties,
                new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username_mail, password_mail);
                    }
                });
    }

    public void addAttachment(String filename) throws Exception  {
        BodyPart messageBodyPart = new MimeBodyPart();
        DataSource source = new FileDataSource(filename);
        source.getInputStream().close(); // a missing file fails here, not when the mail is sent
        messageBodyPart.setDataHandler(new DataHandler(source));
        // The attachment's name is the full path passed in.
        messageBodyPart.setFileName(filename);
        _multipart.addBodyPart(messageBodyPart);
    }


    private class SendMailTask extends AsyncTask<Message, Void, Void> {
        private ProgressDialog progressDialog;
        private boolean error = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(source_activ)progressDialog = ProgressDialog.show(context, context.getString(R.string.proszeCzekac) , context.getString(R.string.WysylamMail), true, false);
        }

        @Override
        protected Void doInBackground(Message... messages) {
            Log.i("mail", "start send");
            try {
                // Only the first message is sent; a MessagingException sets error, which
                // onPostExecute reads on the UI thread.
                Transport.send(messages[0]);
            } catch (MessagingException e) {
                e.printStackTrace();
                Log.i("mail", "!exception! "+e);
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.i("mail", "end send");
            super.onPostExecute(aVoid);
            // progressDialog exists only when source_activ is true, the same condition as in
            // onPreExecute.
            if(source_activ)progressDialog.dismiss();
            if(!error) {
                SendEventToMainActivity(context.getString(R.string.emailWyslany), SnackBarView.info);
            }
            else{
                SendEventToMainActivity(context.getString(R.string.bladWyslaniaMaila), SnackBarView.warning);
                SendBroadcastErrAlarm();
            }
        }
    }

    private void SendBroadcastErrAlarm(){
        // The intent is reused, so putExtra replaces any earlier value; mail matches an alarm
        // constant name that AlarmNotif.errorAlarmSended accepts.
        intBroadcastFragment.putExtra("err_sendedAlarm", "mail");
        context.sendBroadcast(intBroadcastFragment);
    }


    //===============================================Event BUS==================================
    // Event Bus
    private void SendEventToMainActivity(String message, SnackBarView view) {
        EventShowSnackMessage event = new EventShowSnackMessage();
        event.setMessage(message);
        event.setView(view);
        bus.getBus().post(event);
    }
}
