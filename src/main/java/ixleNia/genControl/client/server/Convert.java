/*
 * Turns strings into UTF-8 bytes and exceptions, roblets and other objects into serialized bytes
 * for the socket protocol. Plain forms serialize the object itself; the _marshalled forms
 * serialize a MarshalledObject around it, which the reader must unwrap with get, as
 * bytes2roblet_marshalled does. Sender and receiver must agree on which form a field uses, or the
 * cast on reading fails.
 */
package ixleNia.genControl.client.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.MarshalledObject;

import org.roblet.Roblet;

/**
 * The conversions between objects and the bytes of the socket protocol. The marshalled forms go
 * through MarshalledObject, whose get resolves classes through the thread's context class loader.
 */
public class Convert
{
  public static byte[] str2bytes (String str)
  {
    return str.getBytes (StandardCharsets.UTF_8);
  }

  public static String bytes2str (byte[] abyte)
  {
    return new String (abyte, StandardCharsets.UTF_8);
  }

  public static byte[] exception2bytes (Exception rException) throws IOException
  {
    return object2bytes (rException);
  }

  public static Exception bytes2exception (byte[] abyte) throws IOException, ClassNotFoundException
  {
    // A ClassCastException follows if the bytes hold something that is not an Exception.
    return (Exception) new ObjectInputStream (new ByteArrayInputStream (abyte)).readObject ();
  }

  public static byte[] object2bytes_marshalled (Object rObject) throws IOException
  {
    return object2bytes (new MarshalledObject (rObject));
  }

  public static byte[] exception2bytes_marshalled (Exception rException) throws IOException
  {
    return object2bytes_marshalled (rException);
  }

  public static Roblet bytes2roblet_marshalled (byte[] abyte) throws IOException, ClassNotFoundException
  {
    final MarshalledObject rMarshalledObject = (MarshalledObject) new ObjectInputStream (new ByteArrayInputStream (abyte)).readObject ();
    // get deserializes a second time, from the bytes stored inside the MarshalledObject.
    return (Roblet) rMarshalledObject.get ();
  }

  private static byte[] object2bytes (Object rObject) throws IOException
  {
    final ByteArrayOutputStream rByteArrayOutputStream = new ByteArrayOutputStream ();
    final ObjectOutputStream rObjectOutputStream = new ObjectOutputStream (rByteArrayOutputStream);
    rObjectOutputStream.writeObject (rObject);
    // close flushes the stream's buffered data; taking the bytes before it could give a short
    // array.
    rObjectOutputStream.close ();
    return rByteArrayOutputStream.toByteArray ();
  }
}
