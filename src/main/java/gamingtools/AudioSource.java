/*
 * Turns a classpath resource name into an Audio by parsing it as a MIDI sequence.
 */
package gamingtools;

import javax.sound.midi.MidiSystem;

// Loads sounds from the classpath.
public class AudioSource {
    public static Audio getAudio(String name)
    {
        try
        {
            return new Audio(MidiSystem.getSequence(AudioSource.class.getClassLoader().getResource(name)));
        }
        catch (Exception e)
        {
            // Any failure, checked or not, is rethrown unchecked with the resource name attached.
            throw new IllegalStateException("Cannot play " + name, e);
        }
    }
}
