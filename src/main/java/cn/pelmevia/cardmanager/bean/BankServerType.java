/*
 * Pairs a service id with a tc string and serves as one item in BankServerSimple's list. It has no
 * behaviour beyond its accessors.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;

/**
 * 银行短信服务对象展示
 */
public class BankServerType implements Serializable {

   private static final long serialVersionUID = 7537113974592461112L;

   /** 服务ID **/
   private int server_id;

   /**对象名称**/
   private String tc;

   /**
    * This is the only constructor and it requires both values. Tools that create objects through a
    * no-arg constructor cannot instantiate this class.
    */
   public BankServerType (int server_id, String tc) {
      this.server_id = server_id;
      this.tc = tc;
   }

   public int getServer_id() {
      return server_id;
   }

   public void setServer_id(int server_id) {
      this.server_id = server_id;
   }

   public String getTc() {
      return tc;
   }

   public void setTc(String tc) {
      this.tc = tc;
   }
}
