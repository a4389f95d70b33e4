// Stand-in for the JDK class java.rmi.activation.ActivationID, which Java 17 removed and
// River 2.2.3 still loads. Compiled apart into target/boot; it goes on the boot class path.
package java.rmi.activation;
public class ActivationID implements java.io.Serializable { private ActivationID() { } }
