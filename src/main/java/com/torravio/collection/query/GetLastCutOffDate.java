/*
 * Query command that looks up the latest cut-off date among the portfolio rows of the collection
 * manager named in the request. It writes that date into the FCORTEMAX field and into the FCORTE
 * criteria of the tables aliased tcgc1 and tcgc2. Static helpers return the same latest cut-off
 * date, with optional failure, or the earliest validity date of the manager's portfolio.
 */
package com.torravio.collection.query;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.apache.commons.lang.StringUtils;

public class GetLastCutOffDate extends QueryCommand {
    
    private static final String HQL_GETCUTOFFDATE =
        "SELECT MAX(t.pk.fcorte) FROM Tcollectionmanagementportfolio t WHERE t.cgestorcobranzas=:cgestor";
    
    private static final String HQL_GETDUEDATE =
        "SELECT MIN(t.fvigencia) FROM Tcollectionmanagementportfolio t WHERE t.cgestorcobranzas=:cgestor";

    @Override
    public Detail execute(Detail detail) throws Exception {
        String manager = detail.findFieldByName("CGESTORCOBRANZAS").getStringValue();
        // With no manager, the detail is returned as is: FCORTEMAX and both FCORTE criteria keep
        // whatever they held.
        if(manager == null || StringUtils.isEmpty(manager)) {
            return detail;
        }
        // Passing true means a manager with no portfolio rows gets CBR091 rather than a null
        // written into the field and criteria.
        Date cutOffDate = getCutOffDate(manager, true);
        detail.findFieldByName("FCORTEMAX").setValue(cutOffDate);
        detail.findTableByAlias("tcgc1").findCriterionByName("FCORTE").setValue(cutOffDate);
        detail.findTableByAlias("tcgc2").findCriterionByName("FCORTE").setValue(cutOffDate);
        return detail;
    }
    
    public static Date getCutOffDate(String manager) {
        return getCutOffDate(manager, false);
    }
    
    /**
     * MAX over no matching rows gives null. With throwError false, that null is returned to the
     * caller.
     */
    public static Date getCutOffDate(String manager, boolean throwError) {
        UtilHB util = new UtilHB(HQL_GETCUTOFFDATE);
        util.setString("cgestor", manager);
        Date cutOffDate = (Date) util.getObject();
        if(cutOffDate == null && throwError) {
            throw new TorravioException("CBR091","GESTOR NO POSEE CUENTAS ASIGNADAS PARA PROCESAR");
        }
        return cutOffDate;
    }
    
    /**
     * Returns the smallest fvigencia of the manager's rows. Unlike getCutOffDate, it always throws
     * CBR091 when there are none.
     */
    public static Date getDueDate(String manager) {
        UtilHB util = new UtilHB(HQL_GETDUEDATE);
        util.setString("cgestor", manager);
        Date dueDate = (Date) util.getObject();
        if(dueDate == null) {
            throw new TorravioException("CBR091","GESTOR NO POSEE CUENTAS ASIGNADAS PARA PROCESAR");
        }
        return dueDate;
    }

}
