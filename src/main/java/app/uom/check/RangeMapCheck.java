/*
 * Condition engine variant that, after the base tables load, replaces the inherited itemsByStep
 * with the session's mpe_stunrRangeMap value and recursively prunes its blank and zero entries.
 */
package app.uom.check;

import java.util.Hashtable;

import app.util.Serializer;

public class RangeMapCheck extends ConditionEngine {

    public RangeMapCheck(Serializer session, String procedureType,
                         String procedureCode, String options,
                         Hashtable conditionUsageTable,
                         Hashtable conditionTypeTable, Hashtable procedureTable,
                         Hashtable requiredConditionTypeTable) {
        super(session, procedureType, procedureCode, options,
              conditionTypeTable, procedureTable);
    }
    
   @Override
   public void loadTables()
            throws IllegalStateException {
        super.loadTables();
       itemsByStep = (Hashtable)HashtableUtils.readValue(session,"mpe_stunrRangeMap");


       HashtableUtils.removeEmpty(itemsByStep, true);
    }

}
