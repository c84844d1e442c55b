/*
 * Resolves the e-mail address to use when a notification about one account must go to its officer
 * or to a user holding a given role. The constructor loads the account record by account number
 * and company, keyed with ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP as the validity end, and
 * throws COL001 if none exists. The officer and role lookups then read that stored account. Both
 * lookups finish in getUserMail, which turns a username into a person and returns one of that
 * person's e-mail addresses. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.torravio.collection.processor;

import com.torravio.collection.helper.CollectionHelper;
import com.torravio.collection.processor.enums.NotificationRouteTypes;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.safe.Tusercompany;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

@Data
public class DestinationInformation {

    Integer cpersona;
    Integer company;
    String account;
    String mail;
    String phoneNumber;
    String notificationRoute;
    Integer notificationType;
    boolean notifyOfficer;
    Integer roleToNotify;
    Taccount taccount;
    DelayedAccountData delayedAccountData;

    public DestinationInformation(Integer cpersona, Integer company, String account, String mail, String phoneNumber, String notificationRoute, Integer notificationType, boolean notifyOfficer, Integer roleToNotify, DelayedAccountData delayedAccountData) {
        this.cpersona = cpersona;
        this.company = company;
        this.account = account;
        this.mail = mail;
        this.phoneNumber = phoneNumber;
        this.notificationRoute = notificationRoute;
        this.notificationType = notificationType;
        this.notifyOfficer = notifyOfficer;
        this.roleToNotify = roleToNotify;
        this.delayedAccountData = delayedAccountData;
        TaccountKey taKey = new TaccountKey(this.account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.company);
        this.taccount = (Taccount) Helper.getBean(Taccount.class, taKey);
        // Failing here means taccount is never null once an instance exists, so the mail lookups
        // dereference it without checks.
        if (this.taccount == null) {
            throw new TorravioException("COL001", "CUENTA " + this.account + " NO EXISTE");
        }
    }

    public String getOfficerMail() {
        // The officer username may be blank; getUserMail rejects that with COL005.
        String officer = this.taccount.getCusuario_oficialcuenta();
        return getUserMail(officer);
    }

    /**
     * Finds users whose company record has crol equal to roleToNotify and the default expiry date.
     * A single match is used whatever its branch and office. With several matches, the first in
     * list order whose branch and office both equal the account's wins. For example, three role
     * holders with only the second in the account's branch and office gives the second user's
     * mail.
     */
    public String getRoleMail() {
        UtilHB util = new UtilHB(
                "from Tusercompany tuc where tuc.crol=:role\n"
                + "and tuc.pk.fhasta=:fhasta"
        );
        util.setInteger("role", this.roleToNotify);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tusercompany> ltuc = util.getList(false);
        if (ltuc.size() == 1) {
            return getUserMail(ltuc.get(0).getPk().getCusuario());
        } else {
            // Several users share the role: pick the one in the account's branch and office
            for (Tusercompany tuc : ltuc) {
                if (tuc.getCsucursal().equals(this.taccount.getCsucursal())
                        && tuc.getCoficina().equals(this.taccount.getCoficina())) {
                    return getUserMail(tuc.getPk().getCusuario());
                }
            }
        }
        // Reached when no user holds the role, or when several do and none sits in the account's
        // branch and office.
        throw new TorravioException("COL009", "NO EXISTEN USUARIOS ASOCIADOS AL ROL DE NOTIFICACION [" + this.roleToNotify + "] O NO PERTENECEN A LA SUCURSAL-OFICINA");
    }

    /**
     * A blank username fails with COL005, whose message names the account's officer even when the
     * call comes from the role path.
     */
    private String getUserMail(String user) {
        if (StringUtils.isBlank(user)) {
            throw new TorravioException("COL005", "NO EXISTE UN OFICIAL PARA LA CUENTA [" + this.account + "]");
        }
        Tperson tp = CollectionHelper.getPersonByUsername(user);
        UtilHB util = new UtilHB(
                "from Taddressperson tap where tap.pk.cpersona=:cpersona\n"
                + "and tap.pk.fhasta=:fhasta and tap.ctipodireccion=:addressType and\n"
                + "tap.direccion is not null"
        );
        util.setInteger("cpersona", tp.getPk().getCpersona());
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The EMAIL route's filter value is the address type stored for e-mail addresses.
        util.setString("addressType", NotificationRouteTypes.EMAIL.getFilter());
        List<Taddressperson> ltap = util.getList(false);
        if (!ltap.isEmpty()) {
            // The query has no ordering, so with several e-mail addresses the row returned first
            // is used.
            Taddressperson tap = ltap.iterator().next();
            return tap.getDireccion();
        } else {
            throw new TorravioException("COL008", "USUARIO [" + user + "] NO TIENE UNA DIRECCION DE CORREO ELECTRÓNICO ASIGNADA");
        }
    }

}
