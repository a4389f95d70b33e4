package ixleNia.genControl.rmi;

import java.security.Permission;

/**
 * RMI loads classes from a client's codebase only under a security manager. When none is
 * installed, this installs one that grants everything; _Security removes it again.
 */
class Security
{

  Security ()
  {
    if (System.getSecurityManager () == null) {
      mf_rSecurityManager = new SecurityManager () {
        public void checkPermission (Permission perm) { }
        public void checkPermission (Permission perm, Object context) { }
      };
      System.setSecurityManager (mf_rSecurityManager);
    }
    else { mf_rSecurityManager = null; }
  }


  void _Security ()
  {
    if ((mf_rSecurityManager != null) && (System.getSecurityManager () == mf_rSecurityManager)) {
      System.setSecurityManager (null);
    }
  }


  private final SecurityManager mf_rSecurityManager;

}
