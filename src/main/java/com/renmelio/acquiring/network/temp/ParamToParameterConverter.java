package com.renmelio.acquiring.network.temp;

import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.network.request.objects.Parameter;

import java.util.List;

/**
 * Converter of a form value (Param) to the request parameter sent in SetStepParams.
 */
public class ParamToParameterConverter extends AbstractConverter<Param, Parameter, List<Parameter>> {

    @Override
    public Parameter convert(Param source) {
        return new Parameter().setName(source.getName()).setValue(source.getValue());
    }
}
