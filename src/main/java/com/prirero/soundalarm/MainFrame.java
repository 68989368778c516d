/*
 * Records audio from the default capture line in 15-second chunks while a start/stop toggle is on,
 * keeps only chunks that were loud often enough, and compresses kept ones to Ogg Vorbis. The
 * button flips the shared volatile flag running, and SoundThread loops while that flag is set. On
 * each pass, record writes raw 16-bit PCM bytes, with no header, to a timestamp-named .wav file
 * and measures peak level, clipping share and how many samples passed the threshold. A kept chunk
 * gets its own short thread that runs encode into a .ogg of the same base name and then deletes
 * the raw file; any other chunk is deleted at once. The savedRecordings and totalRecordings
 * counters are reset on start and logged on stop.
 */
package com.prirero.soundalarm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import org.xiph.libogg.ogg_packet;
import org.xiph.libogg.ogg_page;
import org.xiph.libogg.ogg_stream_state;
import org.xiph.libvorbis.vorbis_block;
import org.xiph.libvorbis.vorbis_comment;
import org.xiph.libvorbis.vorbis_dsp_state;
import org.xiph.libvorbis.vorbis_info;
import org.xiph.libvorbis.vorbisenc;

public class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    
    public static void main(String[] args) {
        new MainFrame();
    }
    
    /**
     * Written by the button handler on the event thread and read by SoundThread between chunks and
     * before each one-second read, so clearing it ends a chunk early and then ends the loop.
     */
    private volatile boolean running = false;
    /**
     * Kept so that a new start can join a recorder that has not yet finished.
     */
    private SoundThread soundThread = null;
    private JSpinner spThreshold;
    private JSpinner spChannels;
    private JButton ssButton;
    private JLabel lbInfos;
    private JTextArea jTextArea;
    /**
     * Both counters are reset by the start branch and incremented only by SoundThread; the saved
     * count covers chunks passed to encoding, not only those whose encoding succeeded.
     */
    private int savedRecordings;
    private int totalRecordings;
    private Date lastStart;
    
    /**
     * Frames per second of the capture format, and also the number of frames in each one-second
     * read buffer.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Chunk length, counted in one-second blocking reads.
     */
    private static final int FILE_SECONDS = 15;
    /**
     * Start value of the threshold spinner, in dB relative to full scale.
     */
    private static final int BASE_THRESHOLD = -16;
    /**
     * A chunk is kept only when more than this many samples, counted over all channels, exceed the
     * threshold.
     */
    private static final int COUNT_THRESHOLD = 10;
    
    public MainFrame() {
        JPanel pUp = new JPanel(new FlowLayout());
        getContentPane().add(pUp, BorderLayout.PAGE_START);
        
        JLabel lbChannels = new JLabel("Channels :");
        pUp.add(lbChannels);
        // The spinner allows 1 to 16 channels and starts at 2; its value is read again at every
        // use rather than once per chunk.
        spChannels = new JSpinner(new SpinnerNumberModel(2, 1, 16, 1));        
        pUp.add(spChannels);
        JLabel lbTh = new JLabel("Threshold :");
        pUp.add(lbTh);
        // Steps of 3 go from the current value and stop before leaving the range: up from -16
        // gives -13, -10, -7, -4, and down gives -19 through -58.
        spThreshold = new JSpinner(new SpinnerNumberModel(BASE_THRESHOLD, -60, -3, 3));        
        pUp.add(spThreshold);
        ssButton = new JButton("start");
        ssButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is flipped first, so in the stop branch the recorder already sees
                // false.
                running = !running;
                if (running) {                    
                    // A still-running earlier thread is told to stop and waited for, so that two
                    // threads never record at once.
                    if (soundThread != null && soundThread.isAlive()) {
                        // Clearing the flag briefly makes the old thread leave its loops; join
                        // blocks the event thread until that thread ends, usually within about one
                        // second of reading. An interrupted join is ignored and the start goes
                        // ahead.
                        running = false;
                        try {
                            soundThread.join();
                        } catch (InterruptedException ie) {
                        }
                        running = true;
                    }
                    soundThread = new SoundThread();
                    // Counters and start time are set before start so the new thread counts from
                    // zero.
                    savedRecordings = 0;
                    totalRecordings = 0;
                    lastStart = new Date();
                    soundThread.start();
                    ssButton.setText("stop");
                } else {                    
                    Date now = new Date();
                    // Elapsed seconds use integer division of milliseconds, so 95 500 ms shows as
                    // 95s; a chunk still being recorded is not yet counted.
                    addLine(
                        DateFormat.getDateTimeInstance().format(lastStart)+" -> "+DateFormat.getDateTimeInstance().format(now)+" : "
                        +String.format("%d", (now.getTime()-lastStart.getTime())/1000)+"s elapsed, "
                        +savedRecordings+" of "+totalRecordings+" recordings saved");     
                    ssButton.setText("start");
                }
            }
        });
        pUp.add(ssButton);
        
        lbInfos = new JLabel("");
        pUp.add(lbInfos);
        
        jTextArea = new JTextArea();
        ScrollPane sp = new ScrollPane();
        sp.add(jTextArea);
        getContentPane().add(sp, BorderLayout.CENTER);
        
        
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.pack();
        setVisible(true);
        // This runs after pack, so the 600x500 size replaces the packed size.
        setSize(600, 500);        
    }
        
    private int getWantedChannels() {
        return ((SpinnerNumberModel)spChannels.getModel()).getNumber().intValue();
    }
    
    /**
     * Runs the record–check–encode loop; it shares the running flag, the counters and the widgets
     * with the enclosing frame.
     */
    private class SoundThread extends Thread {
        
        public SoundThread() {            
        }

        @Override
        public void run() {
            boolean useful;            
            while (running) {
                // The pattern has no '/', '\\' or ':', so the replace calls leave it unchanged;
                // two chunks begun in the same second would get the same name.
                String inFilename = (new SimpleDateFormat("yyyyMMdd-HHmmss")).format(new Date()).replace("/", "").replace("\\", "").replace(":", "");
                String outFilename = inFilename + ".ogg";
                inFilename += ".wav";
                // Blocks for about FILE_SECONDS unless running is cleared meanwhile.
                useful = record(inFilename);
                totalRecordings++;
                if (useful) {
                    savedRecordings++;
                    (new Thread() {
                        private String inFilename;
                        private String outFilename;
                        
                        public Thread init(String inFilename, String outFilename) {
                            this.inFilename = inFilename;
                            this.outFilename = outFilename;
                            return this;
                        }
                    
                        @Override
                        public void run() {
                            if (encode(inFilename, outFilename)) {
                                addLine(outFilename + " saved");
                            }
                            (new File(inFilename)).delete();
                        }
                    }).init(inFilename, outFilename).start();
                } else {
                    (new File(inFilename)).delete();
                }
            }
            
        }
        /**
         * Returns true only when countTh exceeds COUNT_THRESHOLD; any exception is logged and
         * gives false, so run deletes the file and counts the chunk as not saved.
         */
        public boolean record(String filename) {
            try {                
                // Signed 16-bit little-endian PCM with a frame of 2 bytes per channel, e.g. 4
                // bytes for stereo; the line is opened here and closed after the chunk.
                AudioFormat af = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, SAMPLE_RATE, 16, getWantedChannels(), getWantedChannels()*2, SAMPLE_RATE, false);
                DataLine.Info dli = new DataLine.Info(TargetDataLine.class, af);
                TargetDataLine recLine = (TargetDataLine)AudioSystem.getLine(dli);
                recLine.open(af);
                recLine.start();

                FileOutputStream fos = new FileOutputStream(filename);
                byte[] buffer;

                // Starts below any real reading; a zero sample gives negative infinity from
                // log10(0), which never raises max.
                double max = -100;
                int countTh = 0;
                int nbClip = 0;
                int nbSamples = 0;
                for (int s = 0; s < FILE_SECONDS; s++) {
                    if (running) {
                        // One second of audio: channels × 2 × 44100 bytes, 176 400 for stereo.
                        buffer = new byte[getWantedChannels()*2*SAMPLE_RATE];
                        recLine.read(buffer, 0, buffer.length);
                        
                        short v;
                        double db;
                        // Every interleaved sample is checked alike, whatever its channel.
                        for (int i = 0; i < getWantedChannels()*SAMPLE_RATE; i++) {
                            // 16-bit little-endian sample
                            v = (short) ((buffer[i*2+1]<<8) + (buffer[i*2]&0xFF));
                            // Level in dBFS: v = 16384 gives about -6.02 dB, and full scale gives
                            // about 0.
                            db = 20*Math.log10(Math.abs((double)v)/Short.MAX_VALUE);
                            // Above -1 dBFS, i.e. |v| above about 29 204, counts as clipping.
                            if (db > -1) {
                                nbClip++;
                            }
                            if (db > max) {
                                max = db;
                            }
                            
                            // The threshold is read from the spinner for each sample, so a change
                            // applies mid-chunk.
                            if (db > ((SpinnerNumberModel)spThreshold.getModel()).getNumber().doubleValue()) {
                                countTh++;
                            }
                        }
                        
                        nbSamples += getWantedChannels()*SAMPLE_RATE;
                        fos.write(buffer);
                    }
                }
                // If no second was read, nbSamples is 0 and the clipping share prints as NaN.
                lbInfos.setText("Max : "+String.format("%.2f", max)+"dB, "
                    +"Clipping : "+String.format("%.2f%%", 100d*nbClip/nbSamples));

                recLine.close();
                fos.close();

                if (countTh > COUNT_THRESHOLD) {
                    return true;
                } else {
                    return false;
                }
            } catch (LineUnavailableException e) {
                addLine(e.toString());
                
                // Logs every format the default mixer's capture lines offer, to show which channel
                // counts or rates can be opened.
                Line.Info[] infos = AudioSystem.getMixer(null).getTargetLineInfo();
                for (Line.Info info : infos) {
                     for (AudioFormat af : ((DataLine.Info)info).getFormats()) {
                         addLine(af.getEncoding()+","+af.getSampleRate()+","+af.getSampleSizeInBits()+","+af.getChannels()+","+
                            af.getFrameSize()+","+af.getSampleRate()+","+af.isBigEndian());                         
                     }
                }
                e.printStackTrace();
                return false;
            } catch (Exception e) {                   
                addLine(e.toString());
                
                e.printStackTrace();
                return false;
            }
        }
        
        /**
         * Reads the raw PCM file in blocks, feeds the samples to the Vorbis analysis state, and
         * writes the resulting Ogg pages until a page flagged end-of-stream is written; it returns
         * false on init failure or any exception.
         */
        public boolean encode(String inFilename, String outFilename) {
            final int READ = 1024;
            // The channel count is read again here, at encode time.
            final int CHANNELS = getWantedChannels();
            final int FRAME = 2 * CHANNELS;
            // Each pass reads 1024 frames of 2 bytes per channel, i.e. 16-bit.
            byte[] readbuffer = new byte[READ * FRAME + 44];  // FRAME bytes per frame
            boolean eos = false;
            
            vorbis_info vi = new vorbis_info();
            vorbisenc encoder = new vorbisenc();  
            try {
                // Variable-bitrate setup at quality 0.3; a false result stops encoding before any
                // file is opened.
                if (!encoder.vorbis_encode_init_vbr(vi, CHANNELS, SAMPLE_RATE, 0.3f)) {
                    addLine("Failed to Initialize vorbisenc");
                    return false;
                }
                
                // add a comment
                vorbis_comment vc = new vorbis_comment();
                vc.vorbis_comment_add_tag("ENCODER", "Java Vorbis Encoder");
                
                // set up the analysis state and auxiliary encoding storage
                vorbis_dsp_state vd = new vorbis_dsp_state();
                if (!vd.vorbis_analysis_init(vi)) {
                    addLine("Failed to Initialize vorbis_dsp_state");
                    return false;
                }
                
                vorbis_block vb = new vorbis_block(vd);
                
                Random generator = new Random();
                // The stream serial number is a random value from 0 to 255.
                ogg_stream_state os = new ogg_stream_state(generator.nextInt(256));
                
                // headers
                ogg_packet header = new ogg_packet();
                ogg_packet header_comm = new ogg_packet();
                ogg_packet header_code = new ogg_packet();
                // The three Vorbis header packets must come first in the stream; flushing them
                // below puts them on pages of their own before any audio.
                vd.vorbis_analysis_headerout(vc, header, header_comm, header_code);
                os.ogg_stream_packetin(header); // automatically placed in its own page
                os.ogg_stream_packetin(header_comm);
                os.ogg_stream_packetin(header_code);
                
                ogg_page og = new ogg_page();
                ogg_packet op = new ogg_packet();
                
                // output stream
                FileOutputStream fos = new FileOutputStream(outFilename);
                
                // write out the header pages
                while (!eos && os.ogg_stream_flush(og)) {
                    fos.write(og.header, 0, og.header_len);
                    fos.write(og.body, 0, og.body_len);
                }
                
                // input file
                FileInputStream fin = new FileInputStream(inFilename);
                while (!eos) {
                    // data to encode
                    int i;
                    
                    // read in some PCM samples
                    int bytes = fin.read(readbuffer, 0, READ * FRAME);
                    
                    // At end of file read returns -1. -1/FRAME is 0, so no samples are copied and i is
                    // 0. Reporting zero samples tells the encoder the input has ended.
                    if (bytes != 0) {
                        // expose the buffer to submit data
                        float[][] buffer = vd.vorbis_analysis_buffer(READ);
                        // uninterleave samples
                        for (i = 0; i < bytes / FRAME; i++) {
                            for (int c = 0; c < CHANNELS; c++) {
                                // Sample c of frame i is at i*FRAME+c*2, low byte first; the
                                // shifted high byte keeps its sign, so the sum ranges -32768 to
                                // 32767 and division by 32768 maps it into [-1, 1); bytes 0x00,
                                // 0x80 give -1.0.
                                buffer[c][vd.pcm_current + i]
                                        = ((readbuffer[i * FRAME + c * 2 + 1] << 8) | (0x00ff & readbuffer[i * FRAME + c * 2])) / 32768.f;
                            }
                        }
                        
                        // tell the library how much we actually submitted
                        vd.vorbis_analysis_wrote(i);
                    } else {
                        vd.vorbis_analysis_wrote(0);
                    }    
                    
                    // vorbis does some data preanalysis, then divvies up blocks
                    // for more involved (potentially parallel) processing. Get
                    // a single block for encoding now
                    while (vb.vorbis_analysis_blockout(vd)) {
                        vb.vorbis_analysis(null);
                        vb.vorbis_bitrate_addblock();
                        
                        // Each finished packet goes into the stream, and only full pages come out
                        // to be written.
                        while (vd.vorbis_bitrate_flushpacket(op)) {
                            os.ogg_stream_packetin(op);
                            while (!eos && os.ogg_stream_pageout(og)) {
                                // write the bitstream to the output file
                                fos.write(og.header, 0, og.header_len);
                                fos.write(og.body, 0, og.body_len);
                                
                                // check for eos()
                                if (og.ogg_page_eos() > 0) {
                                    eos = true;
                                }
                            }
                        }
                    }
                }
                fin.close();
                fos.close();                    
            } catch (Exception e) {
                addLine(e.toString());
                e.printStackTrace();
                return false;    
            }                
            return true;
        }
    }

    /**
     * Rebuilds the whole text on each call; it is called from SoundThread and the encoder threads
     * as well as from the button handler.
     */
    private void addLine(String text) {        
        jTextArea.setText(jTextArea.getText()+text+"\n");
    }

}
