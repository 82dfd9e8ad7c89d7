/*
 * Plays a MIDI sequence through the JDK's default sequencer, which the constructor opens once with
 * the sequence loaded. play, loop and stop all steer that same sequencer until dispose closes it.
 */
package gamingtools;

import java.applet.AudioClip;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

// A MIDI sound on the JDK's own sequencer and synthesizer.
public class Audio implements AudioClip {
    private Sequencer sequencer;

    Audio(Sequence sequence) throws InvalidMidiDataException, MidiUnavailableException
    {
        sequencer = MidiSystem.getSequencer();
        sequencer.setSequence(sequence);
        sequencer.open();
    }

    public void play()
    {
        // Rewinding to tick 0 makes play start from the beginning even after an earlier stop. A
        // loop count of 0 cancels any looping that loop set before.
        sequencer.setTickPosition(0);
        sequencer.setLoopCount(0);
        sequencer.start();
    }

    public void loop()
    {
        // The tick position is not reset here, so looping resumes from wherever playback stopped.
        sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
        sequencer.start();
    }

    public void stop()
    {
        sequencer.stop();
    }

    // Frees the sequencer and the synthesizer it plays on.
    public void dispose()
    {
        sequencer.close();
    }
}
