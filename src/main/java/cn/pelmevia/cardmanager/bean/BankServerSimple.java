/*
 * Groups the entries of one service type: a type id, a type name, and a list of BankServerType
 * items, each pairing a server id with a tc string. The list reference is stored and returned as
 * is, not copied. It stays null until setBstes is called.
 */
package cn.pelmevia.cardmanager.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 银行短信服务简单描述
 */
public class BankServerSimple implements Serializable {

   private static final long serialVersionUID = -5568893582075448149L;

   /** 服务类型ID **/
   private int server_type_id;

   /** 服务类型名称 **/
   private String server_type_name;

   /** 对象列表 **/
   private List<BankServerType> bstes;

   public int getServer_type_id() {
      return server_type_id;
   }

   public void setServer_type_id(int server_type_id) {
      this.server_type_id = server_type_id;
   }

   public String getServer_type_name() {
      return server_type_name;
   }

   public void setServer_type_name(String server_type_name) {
      this.server_type_name = server_type_name;
   }

   public List<BankServerType> getBstes() {
      // Returns the held list itself, so changes made to it through this getter alter this object.
      return bstes;
   }

   public void setBstes(List<BankServerType> bstes) {
      this.bstes = bstes;
   }
}
