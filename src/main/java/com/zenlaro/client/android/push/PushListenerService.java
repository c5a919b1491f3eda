/*
 * Keeps a background service that registers the device with a push host over UDP, listens for
 * pushed messages on a randomly chosen local port, and turns each decoded message into a stored
 * record and then either a message to a bound client or a system notification. startListening
 * binds the socket and starts ListenTask, whose loop hands each datagram to handlePacket and calls
 * sendRegistration from time to time; sendRegistration builds an encrypted packet with buildPacket
 * and gives it to SendTask. handleSynevel checks each message against the database through
 * syncSynevel and the static notifiedIds list before dispatchNotification shows or cancels it.
 * Every database call made for RecordView takes the shared lock, because the listener thread and
 * the main thread both reach the database.
 */
package com.zenlaro.client.android.push;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.util.Log;

import app.io.BlobUtils;
import app.crypto.engine.BlockBuffer;
import app.crypto.engine.BlockCipher;
import lib.base.crypto.cipher.StreamCipher;
import app.crypto.mode.CipherMode;
import app.crypto.stream.KeystreamGenerator;
import app.session.SessionContext;
import app.dataaccess.model.AnswerInfo;
import app.masterdata.PushReceiver;
import app.engine.data.access.storage.records.RecordView;
import app.dns.reply.FlaggedSynevel;
import app.dns.reply.records.FlagRecord;
import app.util.ByteUtils;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.connect.DeflateCodec;
import app.connect.SplashScreenConfig;
import app.data.sqlite.DatabaseManager;
import app.data.sqlite.NotificationDatabaseHelper;
import app.push.notify.NotificationHelper;
import app.synevel.screen.DeviceSettings;

import com.zenlaro.client.android.muve.street.app.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;

public class PushListenerService extends Service implements RecordView {
    /**
     * Sends each given OutgoingPacket on the shared socket from a pool thread; if one packet
     * fails, the error is logged and the remaining packets are still sent.
     */
    public class  SendTask extends AsyncTask {
        public final DatagramSocket socket;

        public SendTask(DatagramSocket socket)
        {
            this.socket = socket;
        }


        @Override
        public Object doInBackground(final Object[] data) {
            for(final OutgoingPacket packet : (OutgoingPacket[])data)
            {
                try
                {
                    // The host name is resolved here, on the background thread, at the moment of
                    // sending.
                    final DatagramPacket pack = new DatagramPacket(packet.data, packet.data.length, InetAddress.getByName(packet.host), packet.port);
                    this.socket.send(pack);
                }
                catch(final Exception e)
                {
                    final StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e("PushListenerService", sw.toString());
                }
            }
            return null;
        }
    }

    /**
     * Destination host, port and bytes of one datagram queued for SendTask.
     */
    public class OutgoingPacket
    {
        public final String host;
        public final int port;

        public final byte[] data;
        public OutgoingPacket(final String host, final int port, final byte[] data)
        {
            this.host = host;
            this.port = port;
            this.data = data;
        }
    }

    public class  ListenTask extends AsyncTask {
        public final DatagramSocket socket;

        public ListenTask(DatagramSocket socket)
        {
            this.socket = socket;
        }

        /**
         * Blocks on the socket for at most the 5000 ms timeout set in startListening; a timeout or
         * a closed socket ends the call quietly, so the caller's loop can recheck listenerRunning.
         */
        public final void receivePacket(final ServiceRef servicRef) {
            final byte[] buffer = new byte[UDP_BUFFER_SIZE];
            final DatagramPacket pack = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(pack);
                final int packetLength = pack.getLength();
                // The whole 65536-byte buffer is passed on, not a copy cut to the received length.
                servicRef.service.handlePacket(pack.getData());
            }
            catch (SocketException socketException){}
            catch (SocketTimeoutException socketTimeputException){}
            catch (Exception ex)
            {
                if(true)
                {
                    Log.e("PushListenerService", "ListeningTask Exception: " + ex.getMessage(), ex);
                }
            }
        }

        @Override
        public Object doInBackground(final Object[] data) {
            int count=0;
            for(ServiceRef sref : (ServiceRef[])data) {
                try {
                    // Ends once stopListening or onDestroy clears listenerRunning; the socket
                    // timeout bounds how long that takes to be noticed.
                    while(sref.service.listenerRunning) {
                        receivePacket(sref);
                        // Registration is resent on iterations 0, 11, 22 and so on; with no
                        // traffic each iteration waits up to 5 s, so that is roughly every 55 s,
                        // and sooner while packets arrive.
                        if(count % 11 == 0)
                        {
                            sendRegistration();
                        }
                        count++;
                    }
                }
                catch(final Exception e)
                {
                    if(true)
                    {
                        Log.e("PushListenerService", "Exception: " + e.getMessage(), e);
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onCancelled(Object result) {
            super.onCancelled((Void)result);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Wraps the service so it can travel through the AsyncTask varargs parameter.
     */
    public class ServiceRef{
        public final PushListenerService service;
        public ServiceRef(final PushListenerService pls)
        {
            this.service = pls;
        }
    }

    public NotificationManager notificationManager;
    public boolean listenerRunning= false;
    public ListenTask listenTask;
    /**
     * Key derived from cachedSecret in buildPacket; null until the first registration packet is
     * built.
     */
    public byte[] cachedKey = null;
    /**
     * -1 means no key has been derived yet; handlePacket also passes this value to the decoder, so
     * decoding uses whatever secret buildPacket last read.
     */
    public long cachedSecret = -1L;
    public boolean socketBound;
    public DatagramSocket udpSocket;
    public DatabaseManager dataManager;
    public SQLiteDatabase database;
    /**
     * Guards every use of the database field, shared by the main thread and the listener thread.
     */
    public Object lock = new Object();
    /**
     * When non-null, handleSynevel treats the app as in the foreground and forwards messages to it
     * instead of posting notifications.
     */
    public Messenger clientMessenger;

    /**
     * Static, so it is shared by every instance of the service in the process; add does not check
     * for an existing entry, so an id can appear more than once.
     */
    public static ArrayList<Integer> notifiedIds=new ArrayList<Integer>();

    /**
     * 64 KiB, enough for the largest UDP datagram.
     */
    static final int UDP_BUFFER_SIZE = 1024*64;
    /**
     * Destination port on the push host for registration; the local listening port is picked
     * separately in startListening.
     */
    static final int UDP_PORT = 31338;

    /**
     * Binder handed out to clients that bind to this service.
     */
    public class LocalBinder extends Binder
    {
        /**
         * Gives clients in the same process direct access to this service instance.
         */
        public PushListenerService getService()
        {
            return PushListenerService.this;
        }
    }

    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        listenerRunning = false;
        socketBound = false;
        // The socket is bound only when push is enabled; otherwise onStartCommand may bind it
        // later.
        if(ViewFactory.isPushEnabled(this))
        {
            startListening();
        }
        else
        {
            listenerRunning = false;
        }


        final NotificationDatabaseHelper helper = new NotificationDatabaseHelper(getApplicationContext());
        dataManager = DatabaseManager.getInstance(helper);
        database = dataManager	.open();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            this.listenerRunning = false;
            if (this.listenTask != null && !this.listenTask.isCancelled()) {
                this.listenTask.cancel(true);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Released in finally, so the database reference is given back even if cancelling the
            // task throws.
            dataManager .release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // After a boot, records already stored in the database are replayed through handleSynevel.
        if(intent != null && intent.getBooleanExtra("BOOT_COMPLETED_FLAG", false))
        {
            // Clears the flag on this Intent object so the same object does not replay again.
            intent.putExtra("BOOT_COMPLETED_FLAG", false);
            try
            {
                FlaggedSynevel[] movelets;
                // The lock is held only while reading the records.
                synchronized (this.lock)
                {
                    movelets = ViewFactory.readRecords(this.database);
                }
                for(final FlaggedSynevel f : movelets)
                {
                    final Context con = this.getApplicationContext();
                    handleSynevel(f);
                }
            }
            catch (final Exception e)
            {
            }
        }

        if(ViewFactory.isPushEnabled(this))
        {
            // Avoids binding a second socket when the service receives a further start command.
            if(!socketBound)
            {
                startListening();
            }
            sendRegistration();
        }
        else
        {
            listenerRunning = false;
            if(socketBound)
            {
                stopListening();
            }
        }


        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is null-checked above.
        return START_STICKY;
    }


    /**
     * In the foreground, sends the message's bytes to clientMessenger; in the background, either
     * cancels the notification with id movId or builds and shows a new one.
     */
    public final void dispatchNotification(
            final FlaggedSynevel move,
            final int movId,
            boolean inForground,
            boolean isRetraction)
            throws Exception
    {
        if(inForground)
        {
            ByteArrayOutputStream bao = null;
            try
            {
                bao = new ByteArrayOutputStream();
                // Only non-retraction messages are serialized with DeflateCodec before being
                // written out.
                if(!move.ack)
                {
                    move.serialize(new DeflateCodec());
                }
                DataOutputStream dos = new DataOutputStream(bao);
                move.writeTo(dos);

                final Message m = new Message();
                m.what = 1;
                final Bundle data = new Bundle();
                data.putByteArray("data", bao.toByteArray());
                m.setData(data);

                final long userId = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getLong("userId", 0);

                // A missing userId reads as 0, so nothing is sent until a positive user id is
                // stored.
                if(userId > 0)
                {
                    this.clientMessenger.send(m);
                }
            }
            catch(final Exception e)
            {
                Log.e("PushListenerService", e.getMessage());
            }
            finally
            {
                try
                {
                    bao.close();
                }
                catch(final Exception e){}
            }
        }
        else
        {
            if(isRetraction)
            {
                // Retraction removes the notification posted under this id.
                this.notificationManager.cancel(movId);
            }
            else
            {
                NotificationManager notificationManager = this.notificationManager;

                final PendingIntent pendingIntent;
                {
                    final SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
                    // Three password slots; a missing or empty preference gives a zero-length
                    // array, so decodeWithKey always receives three entries.
                    final byte[][] password = new byte[3][];
                    for(int i=0; i <3; i++) {
                        final String pw = preferences.getString(ViewFactory.passwordKey(i), null);
                        if (StringUtils2.isEmpty(pw)) {
                            password[i] = new byte[0];
                        } else {
                            password[i] = Base64.decode(pw, 0);
                        }
                    }

                    Context context2 = this.getApplicationContext();

                    final String ICON_PREFIX = SplashScreenConfig.ICON_PREFIX;
                    Bitmap smallIcon;
                    try {

                        // An icon stored in a file is preferred; an empty file or any exception
                        // falls back to the bundled drawable.
                        final byte[] iconData = ViewFactory.readFile(context2, SplashScreenConfig.pushIconName);
                        if(ByteUtils.isEmpty(iconData)) {
                            throw new Exception();
                        }
                        smallIcon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                    } catch (Exception e) {
                        smallIcon = BitmapFactory.decodeResource(context2.getResources(), R.drawable.i99);
                    }

                    Intent storedIntent = new Intent();
                    storedIntent = context2.getPackageManager()
                            .getLaunchIntentForPackage(context2.getPackageName());

                    storedIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    storedIntent.putExtra("SYNEVEL_ID", move.muid);
                    storedIntent.putExtra("NOTIFICATION_START", true);

                    // Using muid as request code gives each message its own PendingIntent;
                    // FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so its
                    // extras are current.
                    pendingIntent = PendingIntent.getActivity(context2, move.muid, storedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // Unpacked with DeflateCodec before the content is decrypted with the stored
                    // passwords.
                    move.deserialize(new DeflateCodec(), false);
                    final CipherMode mode = SessionContext.decodeWithKey(move, null, password);

                    final AnswerInfo info = new AnswerInfo(move, mode);
                    NotificationHelper.show(notificationManager, context2, pendingIntent, info.text, info.joinedText, info.answerCode, 1);
                }

            }
        }
    }

    /**
     * Sends one registration packet only when both a push host address and a positive userId are
     * stored; otherwise it does nothing.
     */
    public void sendRegistration()
    {
        String host = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getString("pushHostAddress", null);

        if(host != null) {
            long userId = getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getLong("userId", 0);
            if(userId > 0)
            {
                try {
                    // buildPacket runs on the calling thread, which may be the main thread or the
                    // listener thread; only the send itself goes to the pool.
                    final AsyncTask st = new SendTask(this.udpSocket);
                    final OutgoingPacket packet = new OutgoingPacket(host, UDP_PORT, buildPacket(userId));
                    st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OutgoingPacket[]{packet});
                } catch (final Exception e) {
                    final StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.e("PushListenerService", sw.toString());
                }
            }
        }
    }

    /**
     * Layout: byte 0x10, userId, four random nonce bytes, the encrypted block (installId,
     * deviceId, current time in ms, empty string) and a final byte 255.
     */
    public byte[] buildPacket(long userId) throws Exception
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bo);
        o.writeByte(0x10);
        BlobUtils.writeLong(userId, o);

        byte[] encryptedPayload = null;
        {
            ByteArrayOutputStream bp = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(bp);

            // Missing preferences default to 0 here.
            int installId = this.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getInt("installId", 0);
            int deviceId = this.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getInt("deviceId", 0);
            long clientTime = System.currentTimeMillis();

            BlobUtils.writeInt(installId, p);
            BlobUtils.writeInt(deviceId, p);
            BlobUtils.writeLong(clientTime, p);
            BlobUtils.writeString("", p);

            byte[] nonceBytes = new byte[4];
            new SecureRandom().nextBytes(nonceBytes);
            // The nonce goes in clear into the outer stream, ahead of the encrypted payload, and
            // also seeds the starting block below.
            BlobUtils.writeBytes(nonceBytes, o);

            byte[] payload = bp.toByteArray();


            StreamCipher crypt = new StreamCipher();

            long secret = this.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).getLong("secret", 0);

            // The key is derived again only when the stored secret changes; for example, with the
            // secret unchanged at 0, the key from the first call is reused.
            if(this.cachedKey == null || this.cachedSecret != secret)
            {
                this.cachedSecret = secret;
                this.cachedKey = KeystreamGenerator.keystream(this.cachedSecret, 16);
            }

            crypt.init(this.cachedKey);

            // BlockBuffer is used only to turn the nonce into the 16-byte starting block.
            final BlockCipher cipher = new BlockBuffer(16);

            byte[] a;
            byte[] b;
            byte[] c;
            a = new byte[16];
            b = new byte[16];
            // c starts as the same array as a, and b and c then trade arrays on every round.
            c = a;
            {
                final byte[] sourceBuffer = payload;
                final byte[] targetBuffer;
                {
                    if (sourceBuffer == null) {
                        targetBuffer = null;
                    } else {
                        final int offset = 0;
                        final int length = sourceBuffer.length;

                        targetBuffer = new byte[length];
                        int soff = offset;
                        int toff = 0;
                        final int end = offset + length;


                        // Feeds in the nonce, then the digest of it, and the next digest becomes
                        // the starting block k.
                        cipher.update(nonceBytes);
                        cipher.update(cipher.digest());

                        final byte[] k = cipher.digest();

                        if (k.length != 16)
                            throw new java.lang.IllegalArgumentException();
                        if (targetBuffer != null && targetBuffer.length != length)
                            throw new java.lang.IllegalArgumentException();

                        System.arraycopy(k, 0, c, 0, 16);

                        // each encrypted block is the input for the next keystream block
                        while (soff < end) {
                            // Runs the keyed cipher on the current input block c, writing 16 bytes
                            // into b.
                            crypt.processBlock(c, 0, b, 0);


                            // The output just produced becomes c, the input for the next round,
                            // and the old input array is reused for the next output.
                            final byte[] m = b;
                            b = c;
                            c = m;

                            // XORs up to 16 bytes per round; for a 20-byte payload the first round
                            // covers bytes 0 to 15 and the second covers bytes 16 to 19, with the
                            // rest of that block unused.
                            for (int i = 0; i < 16 && soff < end; i++, soff++, toff++) {
                                targetBuffer[toff] = (byte)(m[i] ^ sourceBuffer[soff]);
                            }
                        }

                    }
                }
                encryptedPayload = targetBuffer;
            }
        }
        BlobUtils.writeBytes(encryptedPayload, o);
        // Closing marker byte after the encrypted block.
        o.writeByte(255);

        return bo.toByteArray();
    }

    /**
     * Decodes every message in one datagram and handles each in turn; any failure in decoding or
     * handling drops the rest of that datagram.
     */
    public  void handlePacket(final byte[] packet)
    {
        try
        {
            for(final FlaggedSynevel fm : PushReceiver.decode(packet, this.cachedSecret))
            {
                handleSynevel(fm);
                int muid = fm.muid;
            }
            // With no bound client, DeviceSettings is asked to notify the client side.
            if(this.clientMessenger == null)
            {
                DeviceSettings.notifyClient(this.getApplicationContext(), this);
            }

        }
        catch (final Exception e){ e.getMessage();}
    }

    /**
     * A message with ack set is a retraction; it is stored or updated first, and shown or
     * cancelled only when syncSynevel reports success.
     */
    public void handleSynevel(
            FlaggedSynevel fm)
    {
        if(fm == null) { return; }

        final int muid =  fm.muid;
        final boolean inForground = (this.clientMessenger != null);

        try
        {
            final boolean isRetraction = fm.ack;

            // syncSynevel runs before notifiedIds is updated, so on the first delivery of an id
            // the list does not yet hold it.
            final boolean syncSuccess = syncSynevel(fm, muid, isRetraction);

            if(isRetraction)
            {
                // remove(Integer) drops a single matching entry, not an index.
                if(notifiedIds.contains(muid))
                {
                    notifiedIds.remove(Integer.valueOf(muid));
                }
            }
            else
            {
                notifiedIds.add(Integer.valueOf(muid));
            }

            if(syncSuccess)
            {
                dispatchNotification(fm, muid, inForground, isRetraction);
            }
        }
        catch(final Exception e)
        {
        }
    }

    @Override
    public int acquireId(final boolean flagged, final boolean forceReadFlag) throws Exception {
        // Every RecordView method below wraps its ViewFactory call in the same lock.
        synchronized (this.lock) {
            return ViewFactory.acquireId(this.database, flagged, forceReadFlag);
        }
    }

    @Override
    public void writeRecord(final int id, final byte[] data) throws Exception {
        synchronized (this.lock) {
            // writeRecord and flush work through the application context, not the open database.
            ViewFactory.saveRecord(this
                    .getApplicationContext(), id, data);
        }
    }

    @Override
    public FlagRecord openReader(final int offset) throws Exception {
        synchronized (this.lock) {
            return ViewFactory.readFlagRecord(this.database, offset);
        }
    }

    @Override
    public void delete2(final int id) throws Exception {
        synchronized (this.lock) {
            ViewFactory.deleteRecord(this.database, id);
        }
    }

    @Override
    public void flush() throws Exception {
        synchronized (this.lock) {
            ViewFactory.flushRecords(this.getApplicationContext());
        }
    }

    @Override
    public void addListener(final FlaggedSynevel synevel) throws Exception {
        synchronized (this.lock) {
            ViewFactory.insertRecord(this.database, synevel);
        }
    }

    @Override
    public void setFlagged(final int id, final boolean flagged) throws Exception {
        synchronized (this.lock) {
            ViewFactory.setFlagged(this.database, id, flagged);
        }
    }



    /**
     * Returns true when the caller should notify: for a new id, which is stored; for a retraction
     * of a stored id; or for a repeat that is urgent and not yet notified.
     */
    public final boolean syncSynevel(final FlaggedSynevel move, final int id, final boolean retract) throws Exception
    {
        boolean success = false;
        final FlaggedSynevel existing = this.openReader(id);

        if (existing == null)
        {
            if (!retract)
            {
                // Non-retractions are serialized before they are first stored.
                move.serialize(new DeflateCodec());
            }
            this.addListener(move);
            success = true;
        }
        else
        {
            if(retract)
            {
                // A retraction clears the flagged state and sets the record flag on the stored
                // entry.
                this.setFlagged(id, false);
                synchronized (this.lock) {
                    ViewFactory.setRecordFlag(this.database, id, true);
                }
                success = true;
            }
            else if(notifiedIds.contains(id) || !existing.urgent)
            {
            }

            else
            {
                // Reached only for an urgent record not already in notifiedIds; for example, a
                // second delivery of an id already notified returns false and shows nothing.
                success = true;
            }
        }

        return success;

    }
    @Override
    public void reset() throws Exception {
        synchronized (this.lock) {
            // Deletes all rows of the SynevelNotification table.
            this.database.execSQL("DELETE FROM SynevelNotification");
        }
    }

    /**
     * Clears both flags, cancels the listener task and closes the socket; a blocked receive then
     * ends with a SocketException, which receivePacket ignores.
     */
    public void stopListening()
    {
        try
        {
            socketBound = false;
            listenerRunning = false;
            if(this.listenTask != null && !this.listenTask.isCancelled())
            {
                this.listenTask.cancel(true);
            }
            udpSocket.close();
        }
        catch (final Exception e)
        {

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            if (true)
            {
                Log.e("PushListenerService", sw.toString());
            }
        }
    }

    @Override
    public boolean hasFlag(final int id) throws Exception {
        synchronized (this.lock) {
            final FlagRecord reader = ViewFactory.readFlagRecord(this.database, id);
            return reader != null;
        }
    }


    @Override
    public boolean hasRecord(final int id) throws Exception {
        synchronized (this.lock) {
            return ViewFactory.recordExists(this.database, id);
        }
    }

    @Override
    public void setRecordFlag(final int id, final boolean flag) throws Exception {
        synchronized (this.lock) {
            ViewFactory.setRecordFlag(this.database, id, flag);

        }
    }

    /**
     * Binds a UDP socket on a random local port, marks the listener as running and starts a new
     * ListenTask on that socket.
     */
    public final void startListening()
    {
        //Find a free port

        SecureRandom random = new SecureRandom();
        random.setSeed(System.currentTimeMillis());
        int port = 0 ;
        while(true) {
            try {
                // nextInt(1000) gives 0 to 999, so the port falls in 30340 to 31339.
                port = 31339 - random.nextInt(1000);
                // A failed bind is logged and retried with a new random port until one succeeds.
                udpSocket = new DatagramSocket(port);
                // Makes receive return every 5 s at most, so ListenTask can check listenerRunning.
                udpSocket.setSoTimeout(5000);
                if(true)
                {
                    Log.i("PushListenerService", "UDP Listening on port: " + port);
                }
                break;
            } catch (Exception e) {
                Log.e("PushListenerService", "Could not bind to port " + port);
            }
        }

        this.socketBound = true;
        this.listenerRunning = true;

        // The previous task, if any, is cancelled; it keeps the socket it was created with.
        if(this.listenTask != null)
        {
            this.listenTask.cancel(true);
        }

        this.listenTask = new ListenTask(this.udpSocket);
        this.listenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceRef[]{new ServiceRef(this)});
    }
}
