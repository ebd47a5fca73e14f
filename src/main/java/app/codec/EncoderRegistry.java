/*
 * Keeps resource encoders in registration order and returns the first one whose registered data
 * class equals or is a supertype of the requested class. add appends to the list and getEncoder
 * scans it from the start, both under the instance lock.
 */
package app.codec;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Содержит список кодировщиков ресурсов по классам данных.
 */
public class EncoderRegistry {
  private final List<EncoderEntry<?>> entries = new ArrayList<>();

  public synchronized <Z> void add(Class<Z> dataClass, ResourceEncoder<Z> encoder) {
    entries.add(new EncoderEntry<>(dataClass, encoder));
  }

  @SuppressWarnings("unchecked")
  public synchronized <Z> ResourceEncoder<Z> getEncoder(Class<Z> dataClass) {
    int size = entries.size();
    for (int i = 0; i < size; i++) {
      EncoderEntry<?> entry = entries.get(i);
      // The first match wins, so an earlier encoder registered for a supertype shadows a later,
      // more specific one.
      if (entry.matches(dataClass)) {
        return (ResourceEncoder<Z>) entry.encoder;
      }
    }
    // No registered class accepts the requested one.
    return null;
  }

  private static final class EncoderEntry<T> {
    private final Class<T> dataClass;
    final ResourceEncoder<T> encoder;

    EncoderEntry(Class<T> dataClass, ResourceEncoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    boolean matches(Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
