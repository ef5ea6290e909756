/*
 * Sends an e-mail with an optional file attachment over SMTP on a new background thread. send
 * creates an instance with the SMTP account from FeatureFlags, sets subject, recipients, sender
 * and body, attaches the file, and then calls sendMessage. sendMessage builds a multipart MIME
 * message and hands it to Transport.send. The class is its own Authenticator, so the session asks
 * it for the user and password. Failures are only logged, and the callback runs on the worker
 * thread when it finishes; an empty sender address returns at once, with no thread and no
 * callback.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import team.anterra.player.ApplicationBase;

public class MailSender extends Authenticator {

    public String mailhost = FeatureFlags.getSmtpHost();
    public String user = "";
    public String password = "";

    /**
     * attach and sendMessage both add parts to this one multipart, so one instance serves one
     * message. Calling sendMessage a second time would add another body part.
     */
    public Multipart _multipart = new MimeMultipart();

    public static void send(final String fromAddress, final String[] recipients, final String subjectSuffix, final String body, final File attachFile, final MailCallback callback) {
        if (TextUtils.isEmpty(fromAddress))
            return;

        Log.w("ANT:GMailSender", "Prepare ...");

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Login credentials come from FeatureFlags, not from fromAddress. The constructor
                // also registers the mailcap handlers.
                MailSender sender = new MailSender(FeatureFlags.getSmtpUser(), FeatureFlags.getPassword(), callback);

                try {
                    Thread.sleep(300);

                    // Example subject: the UTC date-time text from DateTimeUtils, a space, then
                    // subjectSuffix.
                    String subject = DateTimeUtils.formatUtcDateTime(System.currentTimeMillis()) + " " + subjectSuffix;
                    sender.setRecipients(recipients);
                    sender.setFromAddress(fromAddress);
                    sender.setBody(body);
                    sender.setSubject(subject);

                    // a failed attachment does not stop the message from being sent
                    if (attachFile != null) {
                        try {
                            sender.attach(attachFile.getAbsolutePath());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    sender.sendMessage();
                    Log.w("ANT:GMailSender", "Message sended: " + subject);
                } catch (AuthenticationFailedException exc) {
                    Log.e("ANT:GMailSender", "Bad account details");
                    exc.printStackTrace();
                } catch (MessagingException exc) {
                    Log.e("ANT:GMailSender", "Email failed");
                    exc.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Log.e("ANT:GMailSender", "Unexpected error occured.");
                }

                // This runs after success and after every caught failure alike.
                if (sender.callback != null)
                    sender.callback.onFinished();
            }
        });
        t.start();
    }

    public String   _body = "";
    public boolean  _debug = false;
    public boolean  _auth = true;

    public String   _from = "";
    /**
     * _port and _sport hold the same FeatureFlags value; buildProperties uses them as the SMTP
     * port and the socket-factory port.
     */
    public String   _port = FeatureFlags.getSmtpPort();
    public String   _sport = FeatureFlags.getSmtpPort();
    public String   _subject = "";

    public String[] _to;
    public MailCallback callback;

    public MailSender() {
        // Registers content handlers for text, multipart and message types on the process-wide
        // default CommandMap, so JavaMail can write those parts. The cast requires the default map
        // to be a MailcapCommandMap.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
    }

    public MailSender(String debugAndTestUserName, String password, MailCallback callback) {
        this();
        this.user = debugAndTestUserName;
        this.password = password;
        this.callback = callback;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    public void setFromAddress(String from) {
        _from = from;
    }

    public boolean sendMessage() throws Exception {
        Properties props = buildProperties();

        // Mail goes out only with a non-empty user, at least one recipient and a non-empty sender.
        // Otherwise this returns false and nothing is sent.
        if (!TextUtils.isEmpty(user) && _to.length > 0 && !TextUtils.isEmpty(_from)) {
            Session session = Session.getInstance(props, this);

            MimeMessage msg = new MimeMessage(session);

            msg.setFrom(new InternetAddress(_from));

            InternetAddress[] addressTo = new InternetAddress[_to.length];
            for (int i = 0; i < _to.length; i++) {
                addressTo[i] = new InternetAddress(_to[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, addressTo);

            msg.setSubject(_subject);
            msg.setSentDate(new Date());
            // Replies go to the FeatureFlags address, not to the sender.
            msg.setReplyTo(new Address[] { new InternetAddress(FeatureFlags.getReplyAddress()) });

            // setup message body
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(_body);
            // The body is added after any parts attach already put in, so in send the attachment
            // comes before the text.
            _multipart.addBodyPart(messageBodyPart);

            // Put parts in message
            msg.setHeader("X-Priority", "1");
            msg.setContent(_multipart);

            // send email
            Transport.send(msg);

            return true;
        } else
            return false;
    }

    public void attach(String filename) throws Exception {
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        FileDataSource source = new FileDataSource(filename);
        messageBodyPart.setDataHandler(new DataHandler(source));
        // The file-name header is set to the path as given, and send passes an absolute path.
        messageBodyPart.setFileName(filename);

        _multipart.addBodyPart(messageBodyPart);
    }

    /**
     * Authentication is on because _auth defaults to true. Fallback is off, so the connection does
     * not drop back to a plain socket.
     */
    public final Properties buildProperties() {
        Properties props = new Properties();

        props.put("mail.smtp.host", mailhost);

        if (_debug)
            props.put("mail.debug", "true");

        if (_auth)
            props.put("mail.smtp.auth", "true");

        props.put("mail.smtp.port", _port);
        props.put("mail.smtp.socketFactory.port", _sport);
        props.put("mail.smtp.socketFactory.fallback", "false");

        return props;
    }

    public void setRecipients(String[] recipients) {
        _to = recipients;
    }

    public void setBody(String body) {
        _body = body;
    }

    public interface MailCallback {

        public void onFinished();
    }

}
