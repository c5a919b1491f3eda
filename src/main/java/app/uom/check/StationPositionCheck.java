/*
 * Condition engine that sets each order item's PRSOK flag. For each item with a nonzero quantity,
 * it walks the procedure steps in order, writes the current item and step to the session, and uses
 * condition record lookups to decide whether the item is blocked. Which rule applies depends on
 * whether procedureCode matches the document's KALLI or, failing that, its KALAU value. Blocked
 * items get PRSOK false and set the session's mpe_error, which resetWorkData sets back to false
 * while clearing the exit hooks and the active-condition table.
 */
package app.uom.check;

import java.util.Hashtable;

import app.util.Serializer;

public class StationPositionCheck extends ConditionEngine {

    public StationPositionCheck(Serializer session, String procedureType,
                                String procedureCode, String options, Hashtable conditionUsageTable,
                                Hashtable conditionTypeTable, Hashtable procedureTable,
                                Hashtable requiredConditionTypeTable) {
        super(session, procedureType, procedureCode, options,
                conditionTypeTable, procedureTable);
    }

    /* (non-Javadoc)
     * @see app.uom.check.ConditionEngine#isAccessAllowed(java.lang.String, java.util.Hashtable)
     */
    @Override
    public boolean isAccessAllowed(String itemKey,
                                         Hashtable currentStep) {

        Boolean allowed = Boolean.FALSE;
        Boolean requiredSupplierChanged = Boolean.TRUE;
        // A step with no KOBED entry is allowed without consulting conditionActive or the exit
        // hooks.
        if (currentStep.containsKey("KOBED")) {

            Object conditionTypeName = currentStep.get("KOBED");
            // conditionActive is keyed by the KOBED text; a missing or non-Boolean entry counts as
            // active, because TRUE is passed as the default.
            Boolean isActive =
                HashtableUtils.getBoolean(conditionActive, conditionTypeName.toString(), requiredSupplierChanged);

            // The step is allowed only when the active flag and the checkValid hook both hold.
            if (isActive && exitHooks
                                 .checkValid(conditionTypeName, itemKey, currentStep))
                allowed = requiredSupplierChanged;

        } else
            allowed = requiredSupplierChanged;

        return allowed;
    }

    @Override
    public void loadTables()
            throws IllegalStateException {
        super.loadTables();

    }

    /*
     * @see app.uom.check.ConditionEngine#resetWorkData()
     */
    @Override
    public void resetWorkData() {
        // Clears per-run state, so an error flag or active-condition entry from an earlier run
        // does not carry into the next evaluation.
        exitHooks.reset();
        HashtableUtils
            .writeValue(session, "mpe_error", Boolean.FALSE);
        
        conditionActive = new Hashtable();
    }

    /* (non-Javadoc)
     * @see app.uom.check.ConditionEngine#evaluateItems()
     */
    @Override
    public void evaluateItems() throws UomConversionException {
        boolean blockItem = false;
        Boolean blockCalculation = Boolean.FALSE;
        Boolean block = Boolean.FALSE;

        // procedure matches the document's KALLI value
        boolean checkKalli =
            procedureCode.equals(document.values == null ? null : document
                .values.get("KALLI"));
        // otherwise, procedure matches the document's KALAU value
        boolean checkKalau = !checkKalli &&
            procedureCode.equals(document.values == null ? null : document
                .values.get("KALAU"));

        if (checkKalli && document != null && document.values != null) {
            Object orderType = document.values.get("AUART");
            if (orderType instanceof String) {
                Object dataObject =
                    HashtableUtils.readValue(session, "mpe_tvak");
                if (dataObject instanceof Hashtable) {
                    Hashtable orderTypes = (Hashtable)dataObject;
                    // the result of this lookup is not used
                    "C".equals(HashtableUtils.getNested(orderTypes,
                                                        new String[] { orderType.toString(),
                                                                       "VERLI" }, 0));
                }
            }
        }

        // mpe_posnr is written once per item and mpe_stunr once per step, before the lookups for
        // that item and step run.
        for (int itemIndex = 0; itemIndex < document.itemIds.length; itemIndex++) {

            String posKey = document.itemIds[itemIndex];
            
            HashtableUtils
                .writeValue(session, "mpe_posnr", posKey);
            Hashtable itemData = document.getItem(posKey);

            Double orderQty =
                HashtableUtils.toDoubleValue(itemData.get("MGAME"));
            boolean lastValid = orderQty == null || orderQty != 0;
            if (lastValid) { 
                // blockItem is reset for each item; it then holds the result of the last step
                // evaluated, because the step loop stops at the first step that blocks.
                blockItem = false;

                for (int stepIndex = 0; stepIndex < stepNames.length; stepIndex++) {
                    String currentStepName = stepNames[stepIndex];
                    HashtableUtils.writeValue(session, "mpe_stunr",
                                              currentStepName);

                    Hashtable currentStep =
                        (Hashtable)procedureTable.get(currentStepName);

                    if (isAccessAllowed(posKey, currentStep)) { 

                        // checkKalli and checkKalau are never both true, so at most one of the two
                        // rules runs per step.
                        if (checkKalli) {
                            Hashtable accessRecords =
                                findConditionRecords(posKey, currentStepName,
                                                     currentStep, true);

                            // block when the first lookup finds records but the second finds none
                            if (accessRecords != null &&
                                accessRecords.size() > 0) {
                                accessRecords =
                                        findConditionRecords(posKey, currentStepName,
                                                             currentStep, false);

                                blockItem =
                                        accessRecords == null || accessRecords.size() == 0;
                            }

                        }

                        if (checkKalau) {
                            Hashtable accessRecords =
                                findConditionRecords(posKey, currentStepName,
                                                     currentStep, false);

                            // For KALAU the rule is inverted: any record found by the lookup
                            // blocks the item.
                            blockItem =
                                    accessRecords != null && accessRecords.size() > 0;
                        }
                    }

                    if (blockItem) {

                        break;
                    }
                    
                }
                if (blockItem) {
                   // block stays FALSE throughout, so a blocked item gets PRSOK false and every
                   // unblocked evaluated item gets true.
                   itemData.put("PRSOK", block);
                    blockCalculation = Boolean.TRUE;
                } else {

                    itemData.put("PRSOK", Boolean.TRUE);
                }
            }
        }

        // mpe_error is raised once, after all items, if any item was blocked; otherwise it is not
        // written here.
        if (blockCalculation.booleanValue()) {
            HashtableUtils.writeValue(session, "mpe_error", Boolean.TRUE);
        }
    }


    /* (non-Javadoc)
     * @see app.uom.check.ConditionEngine#calculateConditions()
     */
    @Override
    public void calculateConditions() throws UomConversionException {
    }
}
